/*
 * Handles a fired alarm broadcast carrying the alarm's id in the "id" extra. It reloads the alarm
 * list from a serialized file, limiting deserialization to an allow-list of classes, takes the
 * alarm whose main or snooze id matches, and passes a one-day value to setAlarma for a main-id
 * match. If the "despertarActivo" preference is set it only calls setAlarma again with the snooze
 * id and one minute; otherwise it starts the wake screen the alarm selects when today is one of
 * its enabled weekdays.
 */
package com.jaldavio.alarm360pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Receiver extends BroadcastReceiver {
    /**
     * 86,400,000 ms, one day.
     */
    long mas24h=1000*60*60*24;
    int uuid;
    static boolean activityVisible;
    /**
     * Static, so the list read by one broadcast stays in the process; when a read fails the
     * previous list is kept.
     */
    static List<Alarmas> arrayAlarmasReceiver = new ArrayList<>();
    Alarmas alarmaSonandoClase=new Alarmas();
    Context context;
    int metodo=1;
    boolean despertarActivo;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra gives -1, which only matches an alarm whose id is -1.
        uuid = intent.getIntExtra("id", -1);
        this.context = context;

        Calendar c = new GregorianCalendar();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 for Sunday; the
        // switch maps 0 to isDia7 and 1 to 6 to isDia1 to isDia6, making dia1 Monday and dia7
        // Sunday.
        int nDiaDeLaSemana = c.get(Calendar.DAY_OF_WEEK)-1;

        // Order matters: the list must be loaded before the lookup, and the lookup, with its
        // one-day setAlarma call, runs before the preference check, so that call happens in both
        // branches.
        leerAlarmasDeDisco();
        cargaAtributosAlarma();

        if(isDespertarActivo()){

            // Passes 60000 ms, one minute, with the snooze id instead of opening a wake screen; if
            // no alarm matched, alarmaSonandoClase is the default new Alarmas().
            alarmaSonandoClase.setAlarma(context, 60000, alarmaSonandoClase.uniqueIDPosponer);
        } else {
            switch (nDiaDeLaSemana) {
                case 0:
                    if (alarmaSonandoClase.isDia7()) {
                        cargaDespertar();
                    }
                    break;
                case 1:
                    if (alarmaSonandoClase.isDia1()) {
                        cargaDespertar();
                    }
                    break;
                case 2:
                    if (alarmaSonandoClase.isDia2()) {
                        cargaDespertar();
                    }
                    break;
                case 3:
                    if (alarmaSonandoClase.isDia3()) {
                        cargaDespertar();
                    }
                    break;
                case 4:
                    if (alarmaSonandoClase.isDia4()) {
                        cargaDespertar();
                    }
                    break;
                case 5:
                    if (alarmaSonandoClase.isDia5()) {
                        cargaDespertar();
                    }
                    break;
                case 6:
                    if (alarmaSonandoClase.isDia6()) {
                        cargaDespertar();
                    }
                    break;
            }
        }
    }

    /**
     * Only getDespertar values 0, 1 and 3 start a screen; any other value starts nothing. NEW_TASK
     * is required to start an activity from a receiver's context, and CLEAR_TASK with CLEAR_TOP
     * starts the chosen screen on a fresh task, with the alarm id passed on.
     */
    private void cargaDespertar() {
        metodo = alarmaSonandoClase.getDespertar();
        if (metodo==0){
            Intent intentone = new Intent(context.getApplicationContext(), Despertar0.class);
            intentone.putExtra("id", uuid);
            intentone.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentone);
        }
        if (metodo==1){
            Intent intentone = new Intent(context.getApplicationContext(), Despertar1.class);
            intentone.putExtra("id", uuid);
            intentone.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentone);
        }
        if (metodo==3){
            Intent intentone = new Intent(context.getApplicationContext(), Despertar3.class);
            intentone.putExtra("id", uuid);
            intentone.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentone);
        }
    }

    /**
     * Reads name.ser from the public Downloads folder; a missing file, a rejected class or a
     * corrupt stream is printed and leaves the list unchanged. A rejected class arrives as
     * InvalidClassException, which the IOException branch catches.
     */
    private void leerAlarmasDeDisco() {
        File f=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "name.ser");
        ObjectInputStream input= null;
        try {
            input = entradaAdmitida(f);
            arrayAlarmasReceiver = (ArrayList<Alarmas>) input.readObject();
            input.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Array names start with one "[" per dimension; an array whose element is not "L"-prefixed is
     * a primitive array and is admitted. For object arrays the leading "L" and trailing ";" are
     * cut, e.g. "[Ljava.util.Date;" gives "java.util.Date", which is then checked like a plain
     * name.
     */
    private static boolean claseAdmitida(String nombre) {
        String n = nombre;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (!nombre.equals(n)) {
            if (!n.startsWith("L")) {
                return true;
            }
            n = n.substring(1, n.length() - 1);
        }
        // Only what the app writes: the list of alarms and the list of preferences.
        return n.equals(Alarmas.class.getName()) || n.equals("java.util.ArrayList") || n.equals("java.util.Date")
                || n.equals("java.lang.Integer") || n.equals("java.lang.Number");
    }

    /**
     * resolveClass runs for each class descriptor in the stream before that class is loaded, so a
     * single name outside claseAdmitida stops the read with InvalidClassException.
     */
    static ObjectInputStream entradaAdmitida(File f) throws IOException {
        return new ObjectInputStream(new FileInputStream(f)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!claseAdmitida(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Clase no admitida");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Scans the whole list: a main-id match takes the alarm and calls mandaAlarma24hdespues, a
     * snooze-id match only takes it. With several matches the last one in list order wins.
     */
    private void cargaAtributosAlarma() {
        for(int i=0;i<arrayAlarmasReceiver.size();i++){
            if(arrayAlarmasReceiver.get(i).getUniqueID()==uuid){
                alarmaSonandoClase=arrayAlarmasReceiver.get(i);
                mandaAlarma24hdespues();
            }
            if(arrayAlarmasReceiver.get(i).getUniqueIDPosponer()==uuid){
                alarmaSonandoClase=arrayAlarmasReceiver.get(i);
            }
        }
    }

    private void mandaAlarma24hdespues() {
        alarmaSonandoClase.setAlarma(context, mas24h, alarmaSonandoClase.getUniqueID());
    }

    /**
     * Builds "H:m" from the clock, e.g. 7:05 gives "7:5", which the lenient HH:mm parser accepts;
     * the Date is that time of day on 1 January 1970 in the default time zone, so only the time of
     * day takes part in comparisons.
     */
    private Date dameHoraActual() throws ParseException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Calendar calendario = new GregorianCalendar();
        int mHour = calendario.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendario.get(Calendar.MINUTE);
        String horaActual=mHour+":"+mMinute;

        return (dateFormat.parse(horaActual));
    }

    /**
     * Returns milliseconds from now until the given time of day, moving it one day ahead when it
     * has passed. Example: now 23:00 and programada 01:00 gives 01:00 + 24 h − 23:00 = 2 h; an
     * equal time gives 0. programada must also be a bare time of day for this to hold.
     */
    private long dameDiferencia(Date programada) throws ParseException {
        long ahora=dameHoraActual().getTime();
        long horaProgramada=programada.getTime();
        if(ahora>horaProgramada){
            horaProgramada=horaProgramada+mas24h;
        }
        long diferencia=horaProgramada-ahora;
        return diferencia;
    }

    /**
     * Read fresh on every broadcast; false when the key is absent.
     */
    private boolean isDespertarActivo(){
        despertarActivo=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("despertarActivo", false);
        return despertarActivo;
    }
}
