package com.jaldavio.alarm360pro;

import android.os.Environment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** Robolectric resets Android between tests, not the app's static fields: as in a new process. */
    static void procesoNuevo() {
        MainActivity.alarmasDesplegadas = 0;
        MainActivity.modificarDesdeSlide = false;
        MainActivity.bitActivarTrayIcon = false;
        MainActivity.bitActivarTrayIconEstado = false;
        MainActivity.colorActual = 0;
        MainActivity.movimientoAnillo = false;
        MainActivity.hSalvaAlarmasEnDisco = null;
        MainActivity.modificarAlarmaClase = new Alarmas();
        Receiver.arrayAlarmasReceiver = null;
    }
}
