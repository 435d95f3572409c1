/*
 * Holds one alarm's settings (hour text, parsed time, on/off state, seven weekday flags, sound
 * choice and request ids) as a Gson-named, Serializable record that also extends Service, and
 * computes scheduling data from them. The time helpers parse the current clock into an hour-of-day
 * Date so it can be compared with a stored alarm time built the same way. dameDiferencia turns
 * that comparison into a delay, setAlarma hands the delay to AlarmManager under an id used as
 * request code, and cancelAlarma reuses that id to remove it. The two dameSiguienteAlarma methods
 * scan the shared static MainActivity.arrayAlarmas list, and the display helpers turn 24-hour text
 * into 12-hour text while recording the half of the day in PM.
 */
package com.jaldavio.alarm360pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Alarmas  extends Service implements Serializable, Comparable<Alarmas>{

    /**
     * Hour text in "H:mm" form; dameHoraCompuestaEn12h splits it on ":" and
     * horaProgramadaEsMayorAlActual parses it with "HH:mm".
     */
    @SerializedName("hora")
    String hora;

    /**
     * Alarm time used for ordering and delays; it only compares correctly with dameHoraActual's
     * result when it carries the same base date.
     */
    @SerializedName("time")
    Date time;

    @SerializedName("estado")
    boolean estado;

    @SerializedName("PM")
    boolean PM;

    private static final int ALARM_REQUEST_CODE = 1;
    @SerializedName("mSecond")
    int mSecond;

    /**
     * Only the first element is read, as an index into coloresFondos; it falls back to a single 0
     * when the preference file can't be read.
     */
    @SerializedName("preferenciasUser")
    ArrayList<Integer> preferenciasUser = new ArrayList<>() ;

    @SerializedName("despertarActivo")
    boolean despertarActivo;

    /**
     * Request code that setAlarma and cancelAlarma give the PendingIntent, so one alarm can be
     * replaced or cancelled without touching others.
     */
    @SerializedName("uniqueID")
    int uniqueID;

    @SerializedName("uniqueIDPosponer")
    int uniqueIDPosponer;

    @SerializedName("despertar")
    int despertar;


    public int getRaw() {
        return raw;
    }

    public void setRaw(int raw) {
        this.raw = raw;
    }

    @SerializedName("raw")
    int raw;

    public int getDespertar() {
        return despertar;
    }

    public void setDespertar(int despertar) {
        this.despertar = despertar;
    }

    public int getUniqueIDPosponer() {
        return uniqueIDPosponer;
    }

    public void setUniqueIDPosponer(int uniqueIDPosponer) {
        this.uniqueIDPosponer = uniqueIDPosponer;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public Alarmas(String hora, Boolean estado) {
        this.hora = hora;
        this.estado = estado;
    }

    public Alarmas() {
    }



    @SerializedName("tituloMusica")
    String tituloMusica;
    @SerializedName("pathMusica")
    String pathMusica;

    public String getTituloMusica() {
        return tituloMusica;
    }

    public void setTituloMusica(String tituloMusica) {
        this.tituloMusica = tituloMusica;
    }

    public String getPathMusica() {
        return pathMusica;
    }

    public void setPathMusica(String pathMusica) {
        this.pathMusica = pathMusica;
    }


    /**
     * dia1 to dia7 map to Monday through Sunday, following the lookup order built in
     * dameSiguienteAlarma.
     */
    public Alarmas(String hora, Boolean estado, boolean dia1, boolean dia2, boolean dia3, boolean dia4, boolean dia5, boolean dia6, boolean dia7, String tituloMusica, String pathMusica, int raw) {
        this.hora = hora;
        this.estado = estado;
        this.dia1 = dia1;
        this.dia2 = dia2;
        this.dia3 = dia3;
        this.dia4 = dia4;
        this.dia5 = dia5;
        this.dia6 = dia6;
        this.dia7 = dia7;
        this.tituloMusica = tituloMusica;
        this.pathMusica = pathMusica;
        this.raw = raw;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Boolean getEstado() {
        return estado;
    }

    public void setEstado(Boolean estado) {
        this.estado = estado;
    }

    //Necesario para Services
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isDia1() {
        return dia1;
    }

    public void setDia1(boolean dia1) {
        this.dia1 = dia1;
    }
    public boolean isDia2() {
        return dia2;
    }

    public void setDia2(boolean dia2) {
        this.dia2 = dia2;
    }
    public boolean isDia3() {
        return dia3;
    }

    public void setDia3(boolean dia3) {
        this.dia3 = dia3;
    }
    public boolean isDia4() {
        return dia4;
    }

    public void setDia4(boolean dia4) {
        this.dia4 = dia4;
    }
    public boolean isDia5() {
        return dia5;
    }

    public void setDia5(boolean dia5) {
        this.dia5 = dia5;
    }
    public boolean isDia6() {
        return dia6;
    }

    public void setDia6(boolean dia6) {
        this.dia6 = dia6;
    }
    public boolean isDia7() {
        return dia7;
    }

    public void setDia7(boolean dia7) {
        this.dia7 = dia7;
    }

    @SerializedName("dia1")
    boolean dia1;
    @SerializedName("dia2")
    boolean dia2;
    @SerializedName("dia3")
    boolean dia3;
    @SerializedName("dia4")
    boolean dia4;
    @SerializedName("dia5")
    boolean dia5;
    @SerializedName("dia6")
    boolean dia6;
    @SerializedName("dia7")
    boolean dia7;


    /**
     * Orders by time only, so sorting the list puts the earliest alarm first, and equal times
     * return 0.
     */
    @Override
    public int compareTo(Alarmas o) {
        if (getTime().before(o.time)) {
            return -1;
        }
        if (getTime().after(o.time)) {
            return 1;
        }
        return 0;
    }


    /**
     * Both strings go through the same "HH:mm" parser, so only hour and minute are compared; the
     * current time is built without zero padding (7:05 becomes "7:5"), which the parser still
     * accepts. Returns true only for a strictly later minute, so an alarm at the current minute
     * gives false, and a parse failure also gives false.
     */
    private boolean horaProgramadaEsMayorAlActual(String hora) throws ParseException {
        boolean resultado = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Calendar calendario = new GregorianCalendar();
        int mHour = calendario.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendario.get(Calendar.MINUTE);
        String horaActual = mHour + ":" + mMinute;

        Date convertHoraActual;
        Date convertHoraProgramada;

        convertHoraActual = new Date();
        convertHoraProgramada = new Date();

        try {
            convertHoraActual = dateFormat.parse(horaActual);
            convertHoraProgramada = dateFormat.parse(hora);

            if(convertHoraProgramada.after(convertHoraActual)){
                resultado = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultado;
    }

    /**
     * Returns milliseconds until the alarm; a time already passed today is moved to tomorrow.
     * Example: now 23:00, programmed 07:00, so ahora exceeds horaProgramada by 57,600,000 and the
     * result is 86,400,000 minus that, 28,800,000 (8 hours); now 07:00 and programmed 07:30 gives
     * 1,800,000. Equal times give 0.
     */
    public long dameDiferencia(Date programada) throws ParseException {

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
     * Walks eight days starting today (o from 0 to 7) over every alarm and returns an epoch time
     * in milliseconds, or -1 when the list is empty.
     */
    public long dameSiguienteAlarma() throws ParseException {
        ArrayList<Boolean> dias = new ArrayList<>();
        ArrayList<Long> activadas = new ArrayList<>();

        GregorianCalendar cal = new GregorianCalendar();
        // DAY_OF_WEEK minus 1 gives 0 for Sunday up to 6 for Saturday, the index into dias.
        int nDiaDeLaSemana = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int nDiaDeLaSemanaOrig = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (MainActivity.arrayAlarmas.size() > 0) {

            for(int o =0;o<8;o++) {

                for (int i = 0; i < MainActivity.arrayAlarmas.size(); i++) {

                    // dias is rebuilt for each alarm so its indices always reflect the alarm being
                    // checked.
                    dias.clear();

                    //Dias seleccionados q se usan
                    dias.add(MainActivity.arrayAlarmas.get(i).dia7);
                    // Index 0 and index 7 both hold dia7, so Sunday is found whether the walk is
                    // at its start (0) or has wrapped past Saturday (7).
                    dias.add(MainActivity.arrayAlarmas.get(i).dia1);
                    dias.add(MainActivity.arrayAlarmas.get(i).dia2);
                    dias.add(MainActivity.arrayAlarmas.get(i).dia3);
                    dias.add(MainActivity.arrayAlarmas.get(i).dia4);
                    dias.add(MainActivity.arrayAlarmas.get(i).dia5);
                    dias.add(MainActivity.arrayAlarmas.get(i).dia6);
                    dias.add(MainActivity.arrayAlarmas.get(i).dia7);


                    // Only on today's pass: the first enabled alarm in list order whose time has
                    // not yet come is returned at once, so with a list sorted by compareTo this is
                    // the earliest one left today.
                    if (nDiaDeLaSemana == nDiaDeLaSemanaOrig && o<5 && dias.get(nDiaDeLaSemana) && MainActivity.arrayAlarmas.get(i).estado == true) {

                        //Si la hora programada de hoy aún no ha pasado, es la siguiente
                        if(dameHoraActual().getTime()<MainActivity.arrayAlarmas.get(i).getTime().getTime()) {
                            return MainActivity.arrayAlarmas.get(i).getTime().getTime();
                        }
                    }

                    if(nDiaDeLaSemana != nDiaDeLaSemanaOrig && MainActivity.arrayAlarmas.get(i).estado) {
                        if(dias.get(nDiaDeLaSemana)) {
                            // Later days add o whole days to the stored time; for example o = 2
                            // adds 172,800,000 ms. The largest offset, 7 days, is 604,800,000 and
                            // stays within int range.
                            activadas.add(Long.valueOf(MainActivity.arrayAlarmas.get(i).getTime().getTime() + o * 24 * 60 * 60 * 1000));
                        }
                    }

                    //Mismo día de la semana, una semana después
                    if(o>5 && nDiaDeLaSemana == nDiaDeLaSemanaOrig && MainActivity.arrayAlarmas.get(i).estado) {
                        if(dias.get(nDiaDeLaSemana)) {
                            activadas.add(Long.valueOf(MainActivity.arrayAlarmas.get(i).getTime().getTime() + o * 24 * 60 * 60 * 1000));
                        }
                    }
                }
                nDiaDeLaSemana++;

                // Wraps to 1, not 0, because index 7 already covered Sunday; starting Saturday
                // (6), the walk visits 6, 7, then 1 for Monday.
                if (nDiaDeLaSemana == 8) {
                    nDiaDeLaSemana=1;
                }
            }


            // The search starts from the current wall-clock time and keeps any smaller candidate,
            // so if no candidate is below it the current time is returned.
            long laMasCerca = System.currentTimeMillis();

            for(int x=0; x<activadas.size(); x++){
                if(activadas.get(x)<laMasCerca){
                    laMasCerca = activadas.get(x);
                }
            }

             return laMasCerca;
        }
        else {
            //No hay alarmas
            return -1;
        }
    }

    /**
     * Seconds are stored in mSecond but zeroed in the parsed result, so the comparison works at
     * minute precision on the parser's base date.
     */
    private Date dameHoraActual() throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Calendar calendario = new GregorianCalendar();
        int mHour = calendario.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendario.get(Calendar.MINUTE);
        mSecond = calendario.get(Calendar.SECOND);
        //Los segundos se fijan a 00 solo para comparar
        String horaActual = mHour + ":" + mMinute + ":00";

        return dateFormat.parse(horaActual);
    }

    /**
     * Returns the index of the first enabled alarm whose hour is still ahead today; otherwise
     * index 0 if that alarm is enabled, otherwise the first enabled index, and -1 when none is
     * enabled or the list is empty.
     */
    public int dameSiguienteAlarma1() throws ParseException {
        if(MainActivity.arrayAlarmas.size() > 0){

            for(int i = 0; i < MainActivity.arrayAlarmas.size(); i++){
                if(MainActivity.arrayAlarmas.get(i).estado == true){
                    if(horaProgramadaEsMayorAlActual(MainActivity.arrayAlarmas.get(i).getHora()) == true){
                        return i;
                    }
                }
            }
            if(MainActivity.arrayAlarmas.get(0).estado == true){
                return 0;
            }
            else {
                for(int i = 0; i < MainActivity.arrayAlarmas.size(); i++){
                    if(MainActivity.arrayAlarmas.get(i).estado == true){//Primera activa que encuentra
                        return i;
                    }
                }
            }
        }else{
            //No hay alarmas
            return -1;
        }
        return -1;
    }

    /**
     * Indexed by the stored preference value, so that value must lie between 0 and 9; index 0 is
     * what the read-failure fallback selects.
     */
    static int [] coloresFondos = {-1, -1869938688, -1862620072, -1878982912, -1862271232, -1877044993, -16776961, -1869348653, -1866001019, -1862336257};

    /**
     * Reads the preference file again on every call before looking up the colour.
     */
    public int dameColorPrefenciasUser(){
        leePreferenciasDeDisco();
        return coloresFondos[preferenciasUser.get(0)];
    }

    /**
     * Each listed failure resets the preferences to a single 0, so dameColorPrefenciasUser still
     * finds an element to index with.
     */
    public void leePreferenciasDeDisco(){
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fluidlypref.ser");
        try{
            ObjectInputStream input= Receiver.entradaAdmitida(f);
            preferenciasUser = (ArrayList<Integer>) input.readObject();
            input.close();
        }catch(StreamCorruptedException e){
            preferenciasUser.clear();
            preferenciasUser.add(0);
            e.printStackTrace();
        }catch(FileNotFoundException e){
            preferenciasUser.clear();
            preferenciasUser.add(0);
            e.printStackTrace();
        }catch(IOException e){
            preferenciasUser.clear();
            preferenciasUser.add(0);
            e.printStackTrace();
        }catch(ClassNotFoundException e){
            preferenciasUser.clear();
            preferenciasUser.add(0);
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order, so the final test for "0" overrides the earlier "< 12" branch.
     * Examples: "13:05" gives "1:05" with PM true, "12:15" gives "12:15" with PM true, "0:30"
     * gives "12:30" with PM false. The text must contain ":" and a numeric hour.
     */
    public String dameHoraCompuestaEn12h(String hora){
        String textoHora = "";
        String[] horaSeparated = hora.split(":");
        if(Integer.valueOf(horaSeparated[0]) < 12){
            textoHora = horaSeparated[0];
            PM = false;
        }
        if(Integer.valueOf(horaSeparated[0]) == 12){
            textoHora = horaSeparated[0];
            PM = true;
        }
        if(Integer.valueOf(horaSeparated[0]) > 12){
            textoHora = String.valueOf(Integer.valueOf(horaSeparated[0]) - 12);
            PM = true;
        }
        if(horaSeparated[0].equals("0")){
            textoHora = "12";
            PM = false;
        }
        return textoHora + ":" + horaSeparated[1] ;
    }

    /**
     * Same rules as dameHoraCompuestaEn12h applied to an hour alone: "18" gives "6" with PM true,
     * "0" gives "12" with PM false.
     */
    public String dameHoraPM(String hora24h){
        String textoHora = "";

        if(Integer.valueOf(hora24h) < 12){
            textoHora = hora24h;
            PM = false;
        }
        if(Integer.valueOf(hora24h) == 12){
            textoHora = hora24h;
            PM = true;
        }
        if(Integer.valueOf(hora24h) > 12){
            textoHora = String.valueOf(Integer.valueOf(hora24h) - 12);
            PM = true;
        }
        if(hora24h.equals("0")){
            textoHora = "12";
            PM = false;
        }
        return textoHora;
    }

    public void setPM(boolean PM) {
        this.PM = PM;
    }

    public boolean isPM() {
        return PM;
    }

    /**
     * Builds an intent equal to the one from setAlarma (same receiver class and request code);
     * extras don't count in that match, so the missing "id" extra doesn't stop the cancel.
     */
    public void cancelAlarma(Context context, int uuid)
    {
        Intent intent = new Intent(context.getApplicationContext(), Receiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), uuid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }





    /**
     * Converts only when MainActivity.idioma is "en" and otherwise returns the text unchanged; the
     * AM/PM suffix relies on PM having just been set by dameHoraCompuestaEn12h.
     */
    public String dameHoraEnPm(String hora) {
        String horaTxt = hora;

        if (MainActivity.idioma.equals("en")) {
            horaTxt = dameHoraCompuestaEn12h(hora);

            if (isPM()) {
                horaTxt = horaTxt + " PM";
            } else {
                horaTxt = horaTxt + " AM";
            }
        }
        return horaTxt;
    }

    /**
     * Sets a one-shot wake-up alarm at the current time plus diferencia. FLAG_UPDATE_CURRENT with
     * the same uuid replaces an earlier alarm of that id rather than adding a second, and the "id"
     * extra passes uuid on to Receiver.
     */
    public void setAlarma(Context context, long diferencia, int uuid) {
                    Intent intent = new Intent(context.getApplicationContext(), Receiver.class);
                    intent.putExtra("id", uuid);
                    PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), uuid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + diferencia, sender);
    }


}
