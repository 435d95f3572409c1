package com.jaldavio.alarm360pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

/** Alarms as the app keeps them in Downloads/name.ser, and the static state a new process starts with. */
final class Datos {
    private Datos() {
    }

    /** An alarm as MainActivity makes it, on the given days (1 Monday .. 7 Sunday, none for all). */
    static Alarmas alarma(String hora, int uniqueID, int... dias) throws Exception {
        List<Integer> lista = new ArrayList<>();
        for (int d : dias) {
            lista.add(d);
        }
        boolean todos = dias.length == 0;
        Alarmas a = new Alarmas(hora, true, todos || lista.contains(1), todos || lista.contains(2),
                todos || lista.contains(3), todos || lista.contains(4), todos || lista.contains(5),
                todos || lista.contains(6), todos || lista.contains(7), "Fluidly Caps", "", R.raw.fluidly_2);
        a.setTime(new SimpleDateFormat("HH:mm").parse(hora));
        a.setUniqueID(uniqueID);
        a.setUniqueIDPosponer(uniqueID + 1);
        return a;
    }

    private static ShadowAlarmManager alarmas() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The ids (the extra "id" Receiver gets) of the alarms set in AlarmManager. */
    static List<Integer> idsProgramados() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm programada : alarmas().getScheduledAlarms()) {
            ids.add(shadowOf(programada.operation).getSavedIntent().getIntExtra("id", 0));
        }
        return ids;
    }

    /** The alarm set in AlarmManager under this id, or null. */
    static ShadowAlarmManager.ScheduledAlarm programada(int id) {
        for (ShadowAlarmManager.ScheduledAlarm programada : alarmas().getScheduledAlarms()) {
            if (shadowOf(programada.operation).getSavedIntent().getIntExtra("id", 0) == id) {
                return programada;
            }
        }
        return null;
    }

    /** The time of day, minutes off now, as "H:mm", the way the app writes an alarm's hour. */
    static String horaDentroDe(int minutos) {
        return new SimpleDateFormat("H:mm").format(new Date(System.currentTimeMillis() + minutos * 60000L));
    }

    static File nameSer() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "name.ser");
    }

    static void guarda(Alarmas... alarmas) throws Exception {
        nameSer().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(nameSer()))) {
            out.writeObject(new ArrayList<>(Arrays.asList(alarmas)));
        }
    }

    @SuppressWarnings("unchecked")
    static List<Alarmas> leeNameSer() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(nameSer()))) {
            return (List<Alarmas>) in.readObject();
        }
    }

    /** A list another app saved in Downloads under one of the app's file names. */
    static void deOtraApp(String nombre) throws Exception {
        File f = new File(nameSer().getParentFile(), nombre);
        f.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(new ArrayList<>(Arrays.asList(new HashMap<String, Integer>())));
        }
    }

    /** Runnables of the activity's class still waiting in the main looper. */
    static List<Object> pendientes(Activity actividad) throws Exception {
        Field primero = MessageQueue.class.getDeclaredField("mMessages");
        Field siguiente = Message.class.getDeclaredField("next");
        Field tarea = Message.class.getDeclaredField("callback");
        primero.setAccessible(true);
        siguiente.setAccessible(true);
        tarea.setAccessible(true);
        List<Object> quedan = new ArrayList<>();
        for (Object m = primero.get(Looper.getMainLooper().getQueue()); m != null; m = siguiente.get(m)) {
            Object r = tarea.get(m);
            if (r != null && r.getClass().getName().startsWith(actividad.getClass().getName() + "$")) {
                quedan.add(r);
            }
        }
        return quedan;
    }

    /** Whether a clock shows now in this pattern, or the minute before if it turned as the test read it. */
    static boolean esLaHora(String mostrado, String patron) {
        SimpleDateFormat formato = new SimpleDateFormat(patron, Locale.US);
        long ahora = System.currentTimeMillis();
        return mostrado.equals(formato.format(new Date(ahora))) || mostrado.equals(formato.format(new Date(ahora - 60000)));
    }

    /** Lets the main looper run ms milliseconds, a frame at a time as on a device. */
    static void espera(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /**
     * Robolectric resets Android between tests, not the app's static fields: as in a new process.
     * Frames come at their vsync times as on a device, so the ring's endless animations do not
     * keep the looper busy at one instant.
     */
    static void procesoNuevo() {
        ShadowChoreographer.setPaused(true);
        MainActivity.alarmasDesplegadas = 0;
        MainActivity.modificarDesdeSlide = false;
        MainActivity.bitActivarTrayIcon = false;
        MainActivity.bitActivarTrayIconEstado = false;
        MainActivity.colorActual = 0;
        MainActivity.movimientoAnillo = false;
        MainActivity.hSalvaAlarmasEnDisco = null;
        MainActivity.modificarAlarmaClase = new Alarmas();
        Receiver.arrayAlarmasReceiver = new ArrayList<>();
    }
}
