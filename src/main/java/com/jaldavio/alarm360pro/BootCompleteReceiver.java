/*
 * On any broadcast it receives (the intent's action is not checked), reloads the saved alarm list
 * from "name.ser" in the public Downloads folder and registers each enabled alarm again through
 * Alarmas.setAlarma with its uniqueID as request code, so cancelAlarma with that id still matches.
 * The delay comes from this class's own dameDiferencia, which compares the stored time with the
 * current hour and minute.
 */
package com.jaldavio.alarm360pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BootCompleteReceiver  extends BroadcastReceiver {

    /**
     * Stays null when the file can't be read, which makes onReceive return early.
     */
    List<Alarmas> arrayBootReceiver;
    /**
     * Empty instance used only to call setAlarma.
     */
    Alarmas alarmaBootReceiverClase = new Alarmas();

    @Override
    public void onReceive(Context context, Intent intent) {
        leerAlarmasDeDisco();
        //No hay alarmas guardadas en disco
        if (arrayBootReceiver == null) {
            return;
        }
        for(int i=0;i<arrayBootReceiver.size();i++){
            if (arrayBootReceiver.get(i).estado) {
                try {
                    alarmaBootReceiverClase.setAlarma(context, dameDiferencia(arrayBootReceiver.get(i).getTime()),  arrayBootReceiver.get(i).getUniqueID());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same rule as Alarmas.dameDiferencia: now 22:00 with the alarm at 06:00 gives 86,400,000
     * minus 57,600,000, which is 28,800,000 ms.
     */
    private long dameDiferencia(Date programada) throws ParseException {

        long ahora = dameHoraActual().getTime();
        long horaProgramada = programada.getTime();

        long diferencia;

        if(ahora>horaProgramada){//Si estoy retrasado, programo para otro día
            diferencia = 86400000 - (ahora - horaProgramada);
        } else {
            diferencia = horaProgramada - ahora;
        }

        return diferencia;
    }

    /**
     * Parses only hour and minute, so seconds are dropped and the result sits on the parser's base
     * date.
     */
    private Date dameHoraActual() throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Calendar calendario = new GregorianCalendar();
        int mHour = calendario.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendario.get(Calendar.MINUTE);
        String horaActual = mHour + ":" + mMinute;

        return dateFormat.parse(horaActual);
    }

    /**
     * On a failure the list keeps its previous value, null on the first read, so onReceive
     * schedules nothing.
     */
    private void leerAlarmasDeDisco(){
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "name.ser");
        try{
            ObjectInputStream input= Receiver.entradaAdmitida(f);
            arrayBootReceiver = (ArrayList<Alarmas>) input.readObject();
            input.close();
        }catch(StreamCorruptedException e){
            e.printStackTrace();
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }
    }
}
