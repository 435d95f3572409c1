/*
 * Drives the alarm app through Robolectric the way a user would: each test resets the process with
 * procesoNuevo, opens the launcher activity with abre, then clicks views or sends raw touch
 * sequences and reads back labels, toasts, notifications, scheduled alarms and the saved files.
 * evento builds one MotionEvent, and toca and desliza chain it into taps and swipes.
 * siguienteAbierta polls the intents the activity started, and leeColores reads the colour list
 * the app writes to the public downloads folder. The tests assert on static fields of MainActivity
 * such as arrayAlarmas, colorActual and modificarAlarmaClase, which outlive one activity, so the
 * reset before each test comes before any activity is built.
 */
package com.jaldavio.alarm360pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The ring turns its touches into angles round its centre, which native graphics puts as a device does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read notification 123456, the ongoing "Alarm active" one, and post 101 themselves to
     * see it cancelled.
     */
    private final NotificationManager notificaciones =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Runs before every test so that no alarms, colour or first-run state carry over between tests
     * through MainActivity's static fields.
     */
    @Before
    public void procesoNuevo() {
        Datos.procesoNuevo();
    }

    /**
     * Holds the controller of the activity opened last, so a test can drive its lifecycle later
     * (pause, stop, destroy); each call to abre overwrites it.
     */
    private ActivityController<? extends MainActivity> abierta;

    /**
     * Opens whichever class the manifest declares as launcher, so the tests follow the real entry
     * point. setup() runs create, start, resume and makes it visible, then the wait lets the first
     * timed updates run before anything is asserted.
     */
    private MainActivity abre() throws Exception {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher activity is not a MainActivity.
        abierta = Robolectric.buildActivity(Class.forName(lanzador.getComponent().getClassName())
                .asSubclass(MainActivity.class), lanzador).setup();
        Datos.espera(1000);
        return abierta.get();
    }

    /**
     * Casts the view to TextView, so an id of another view type throws ClassCastException and an
     * id not found throws NullPointerException.
     */
    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, including overlays that are not children of the content view.
     */
    private static String texto(MainActivity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    /**
     * Expected tint for assertEquals against getColorFilter(), which relies on
     * PorterDuffColorFilter comparing by colour and mode.
     */
    private static PorterDuffColorFilter tinte(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Down time and event time are the same instant and meta state is 0, so the ring's own clock
     * must be advanced with a real sleep to tell a hold from a tap.
     */
    private static void evento(View v, int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0));
    }

    /** A finger put down and lifted at once at (x, y) of the view. */
    private static void toca(View v, float x, float y) {
        evento(v, MotionEvent.ACTION_DOWN, x, y);
        evento(v, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger put down at x1, moved to x2 and lifted there. */
    private static void desliza(View v, float x1, float x2, float y) {
        evento(v, MotionEvent.ACTION_DOWN, x1, y);
        evento(v, MotionEvent.ACTION_MOVE, x2, y);
        evento(v, MotionEvent.ACTION_UP, x2, y);
    }

    @Test
    public void abreDesdeElLanzadorConLaHoraEnElAnillo() throws Exception {
        // Lists another app left under the app's file names are neither alarms nor a colour.
        Datos.deOtraApp("name.ser");
        Datos.deOtraApp("fluidlypref.ser");
        MainActivity a = abre();
        // Joins hour, minutes and AM/PM label into one string such as "7:05 AM" and checks that it
        // parses as the current time.
        assertTrue(Datos.esLaHora(texto(a, R.id.lblGrados) + ":" + texto(a, R.id.lblMinutos) + " "
                + texto(a, R.id.lblPM), "h:mm a"));
        // The separator dots blink, so after a one-second wait their visibility must have flipped.
        int puntos = a.findViewById(R.id.puntosHora).getVisibility();
        Datos.espera(1000);
        assertNotEquals(puntos, a.findViewById(R.id.puntosHora).getVisibility());

        // No alarm: nothing will sound, and the list has nothing to show.
        assertEquals("", texto(a, R.id.txtTiempoAlarma2));
        assertNull(shadowOf(notificaciones).getNotification(123456));
        a.findViewById(R.id.imgMuestraOpciones).performClick();
        assertEquals("There are no alarms", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.colorActual);

        // Closed, its clock, ring, tray and list polls end with it.
        abierta.pause().stop().destroy();
        // Waits a little past one more one-second tick so that any poll still running would have
        // queued again.
        Datos.espera(1100);
        assertEquals(Arrays.asList(), Datos.pendientes(a));
    }

    @Test
    public void conUnaAlarmaProximaDiceCuandoSuenaYLoNotifica() throws Exception {
        // Sets an alarm two hours and five minutes ahead; about a second passes inside abre, so
        // the countdown may already read 4 minutes, hence the [45] in the pattern.
        Datos.guarda(Datos.alarma(Datos.horaDentroDe(2 * 60 + 5), 100));

        MainActivity a = abre();

        assertTrue(texto(a, R.id.txtTiempoAlarma2), texto(a, R.id.txtTiempoAlarma2)
                .matches("will sound in 2 hours [45] minutes"));
        Notification activa = shadowOf(notificaciones).getNotification(123456);
        assertEquals("Alarm active", activa.extras.getString(Notification.EXTRA_TITLE));
        // FLAG_ONGOING_EVENT marks the notification as one the user cannot swipe away.
        assertTrue((activa.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    /** The next activity it started other than the permission requests, waiting up to two seconds. */
    private static Intent siguienteAbierta(MainActivity a) throws Exception {
        // 200 tries of 10 ms give about two seconds; intents without a component, such as
        // permission requests, are skipped without sleeping, and null is returned if nothing else
        // starts.
        for (int i = 0; i < 200; i++) {
            Intent abierta = shadowOf(a).getNextStartedActivity();
            if (abierta == null) {
                Thread.sleep(10);
            } else if (abierta.getComponent() != null) {
                return abierta;
            }
        }
        return null;
    }

    @Test
    public void laIntroSaleLaPrimeraVezYConInfo() throws Exception {
        // The first launch shows the intro; the second launch must not, and the info button brings
        // it back on demand.
        Intent intro = siguienteAbierta(abre());
        assertEquals(MyIntro.class.getName(), intro.getComponent().getClassName());

        MainActivity segunda = abre();
        assertNull(siguienteAbierta(segunda));
        segunda.findViewById(R.id.imgInfo).performClick();
        intro = siguienteAbierta(segunda);
        assertEquals(MyIntro.class.getName(), intro.getComponent().getClassName());

        MyIntro pantalla = Robolectric.buildActivity(MyIntro.class, intro).setup().get();
        pantalla.findViewById(R.id.btnCerrarIntro).performClick();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void poneUnaAlarmaNuevaConElAnillo() throws Exception {
        MainActivity a = abre();
        View anillo = a.findViewById(R.id.imgAnillo1);
        toca(anillo, 200, 60);          // right top: minutes + 10 over the 7:22 of a new user
        toca(anillo, 20, 60);           // left top: hour + 1
        // Two taps give 7:22 plus 10 minutes and plus one hour, hence 8:32.
        assertEquals("8", texto(a, R.id.lblGradosConf));
        assertEquals("32", texto(a, R.id.lblMinutosConf));

        a.findViewById(R.id.imgAceptarAlarma).performClick();
        Datos.espera(1000);

        assertEquals("New alarm activated 8:32 AM", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.arrayAlarmas.size());
        Alarmas alarma = MainActivity.arrayAlarmas.get(0);
        assertEquals("8:32", alarma.getHora());
        // The scheduled PendingIntent must target Receiver and carry the alarm's unique id as the
        // "id" extra, which is how the firing alarm is found again.
        Intent disparo = shadowOf(Datos.programada(alarma.getUniqueID()).operation).getSavedIntent();
        assertEquals(Receiver.class.getName(), disparo.getComponent().getClassName());
        assertEquals(alarma.getUniqueID(), disparo.getIntExtra("id", 0));
        assertEquals("8:32", Datos.leeNameSer().get(0).getHora());

        // The next alarm starts from these settings, kept in the activity's preferences.
        toca(anillo, 20, 200);          // left bottom: hour - 1
        assertEquals("7", texto(a, R.id.lblGradosConf));
        assertEquals("32", texto(a, R.id.lblMinutosConf));
        a.findViewById(R.id.imgAceptarAlarma).performClick();
        Datos.espera(1000);
        // The saved list is ordered by time, so the new 7:32 comes before the earlier 8:32.
        List<Alarmas> lista = Datos.leeNameSer();
        assertEquals("7:32", lista.get(0).getHora());
        assertEquals("8:32", lista.get(1).getHora());

        // A second alarm at the same time takes the place of the first.
        int primera = lista.get(0).getUniqueID();
        // Plus 10 then minus 10 minutes returns to 7:32, so accepting makes a duplicate time: it
        // must replace the old entry under a new id and unschedule the old one.
        toca(anillo, 200, 60);
        toca(anillo, 200, 200);
        a.findViewById(R.id.imgAceptarAlarma).performClick();
        Datos.espera(1000);
        lista = Datos.leeNameSer();
        assertEquals(2, lista.size());
        assertEquals("7:32", lista.get(0).getHora());
        assertNotEquals(primera, lista.get(0).getUniqueID());
        assertFalse(Datos.idsProgramados().contains(primera));
    }

    @Test
    public void losToquesYArrastresDelAnilloMuevenHoraYMinutos() throws Exception {
        MainActivity a = abre();
        View anillo = a.findViewById(R.id.imgAnillo1);
        toca(anillo, 200, 200);         // right bottom: minutes - 10
        toca(anillo, 200, 200);
        toca(anillo, 200, 200);         // 7:02 - 10 is 6:52
        assertEquals("6", texto(a, R.id.lblGradosConf));
        assertEquals("52", texto(a, R.id.lblMinutosConf));

        // A drag round the ring clockwise adds minutes, back again takes them off.
        evento(anillo, MotionEvent.ACTION_DOWN, 210, 110);
        Thread.sleep(200);              // longer than a tap, by the clock the ring reads
        for (int grados = 10; grados <= 80; grados += 10) {
            // Spaces the moves 16 ms apart so the ring sees a steady drag rather than one jump.
            Datos.espera(16);
            evento(anillo, MotionEvent.ACTION_MOVE, 110 + 100 * (float) Math.cos(Math.toRadians(grados)),
                    110 + 100 * (float) Math.sin(Math.toRadians(grados)));
        }
        int arrastrados = Integer.parseInt(texto(a, R.id.lblMinutosConf));
        assertTrue(arrastrados > 52);
        // Runs back from 70° to 20°, counter-clockwise, which must take minutes off without
        // touching the hour.
        for (int grados = 70; grados >= 20; grados -= 10) {
            Datos.espera(16);
            evento(anillo, MotionEvent.ACTION_MOVE, 110 + 100 * (float) Math.cos(Math.toRadians(grados)),
                    110 + 100 * (float) Math.sin(Math.toRadians(grados)));
        }
        assertTrue(Integer.parseInt(texto(a, R.id.lblMinutosConf)) < arrastrados);
        assertEquals("6", texto(a, R.id.lblGradosConf));
    }

    /** The music of the device, as MediaStore serves it. */
    public static class MusicaDelDispositivo extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[]{7L, "Morning Song", "Someone", "/sdcard/Music/morning.mp3"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
            return 0;
        }
    }

    @Test
    public void opcionesDeLaAlarma() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so the preview
        // player can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity a = abre();
        toca(a.findViewById(R.id.imgAnillo1), 200, 60);
        a.findViewById(R.id.imgOpcionesAlarma).performClick();
        Datos.espera(1000);
        // Expected panel positions from the screen height, e.g. a height of 800 gives 370 for the
        // options and 580 for the selection.
        assertEquals(MainActivity.height / 8 * 4 - 30, a.findViewById(R.id.layoutOpcionesAlarma).getY(), 0);
        assertEquals(MainActivity.height / 8 * 5.8f, a.findViewById(R.id.layoutSeleccion).getY(), 0);

        ImageView lunes = a.findViewById(R.id.btnLunes);
        // Monday starts selected, drawn in the full background colour; a tap clears it and
        // switches to the translucent colour, a second tap restores both.
        assertEquals(tinte(MainActivity.coloresFondos[0]), lunes.getDrawable().getColorFilter());
        lunes.performClick();
        assertFalse(MainActivity.modificarAlarmaClase.isDia1());
        assertEquals(tinte(MainActivity.coloresFondosAlpha[0]), lunes.getDrawable().getColorFilter());
        lunes.performClick();
        assertTrue(MainActivity.modificarAlarmaClase.isDia1());
        assertEquals(tinte(MainActivity.coloresFondos[0]), lunes.getDrawable().getColorFilter());

        LinearLayout tonos = a.findViewById(R.id.layoutItemMusica);
        // Four built-in tones are listed; the third is Fluidly Curious, stored as raw resource
        // fluidly_3.
        assertEquals(4, tonos.getChildCount());
        View tercero = tonos.getChildAt(2);
        // The same test button starts the preview and then stops it.
        tercero.findViewById(R.id.btnTestMusica).performClick();
        assertTrue(a.mediaPlayer.isPlaying());
        tercero.findViewById(R.id.btnTestMusica).performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        tercero.findViewById(R.id.txtItemMusica).performClick();
        assertEquals("Fluidly Curious", texto(a, R.id.txtTituloMusica));
        assertEquals(R.raw.fluidly_3, MainActivity.modificarAlarmaClase.getRaw());

        a.findViewById(R.id.btnDespertar).performClick();
        LinearLayout metodos = a.findViewById(R.id.layoutItemDespertar);
        metodos.getChildAt(2).findViewById(R.id.btnDespertar).performClick();
        assertEquals(3, MainActivity.modificarAlarmaClase.getDespertar());
        // The ring label joins the wake method and the tone title cut to 12 characters, so
        // "Fluidly Curious" becomes "Fluidly Curi".
        assertEquals("Shake\nFluidly Curi", texto(a, R.id.txtLabelMusicaAnillo));
        a.findViewById(R.id.btnDespertar).performClick();
        metodos.getChildAt(0).findViewById(R.id.btnDespertar).performClick();
        assertEquals(1, MainActivity.modificarAlarmaClase.getDespertar());
        assertEquals("Slide", texto(a, R.id.txtTituloPuzle));

        // With storage granted, the music of the device joins the tones.
        Robolectric.setupContentProvider(MusicaDelDispositivo.class, MediaStore.AUTHORITY);
        a.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(5, tonos.getChildCount());
        // Picking a device song stores its title and file path, and the raw id becomes 99.
        tonos.getChildAt(4).findViewById(R.id.txtItemMusica).performClick();
        assertEquals("Morning Song", MainActivity.modificarAlarmaClase.getTituloMusica());
        assertEquals("/sdcard/Music/morning.mp3", MainActivity.modificarAlarmaClase.getPathMusica());
        assertEquals(99, MainActivity.modificarAlarmaClase.getRaw());
    }

    @Test
    public void laListaEnciendeApagaBorraYCambiaAlarmas() throws Exception {
        // Two saved alarms, ids 100 and 200, at 7:30 and 8:30.
        Datos.guarda(Datos.alarma("7:30", 100), Datos.alarma("8:30", 200));
        MainActivity a = abre();
        a.findViewById(R.id.imgMuestraOpciones).performClick();
        Datos.espera(500);
        assertEquals(0, a.findViewById(R.id.layoutAlarmas).getY(), 0);
        ListView lista = a.findViewById(R.id.listViewAlarmas);

        // A tap switches it off: both its alarms and its snooze notification go.
        notificaciones.notify(101, new Notification());
        toca(lista.getChildAt(0).findViewById(R.id.fondoItem), 50, 30);
        assertFalse(MainActivity.arrayAlarmas.get(0).getEstado());
        assertNull(shadowOf(notificaciones).getNotification(101));
        // Another switches it on again: it is set in AlarmManager.
        toca(lista.getChildAt(0).findViewById(R.id.fondoItem), 50, 30);
        assertTrue(MainActivity.arrayAlarmas.get(0).getEstado());
        assertEquals(Arrays.asList(100), Datos.idsProgramados());
        // A third tap switches it off again and unschedules it; the saved file only shows that
        // after a short wait.
        toca(lista.getChildAt(0).findViewById(R.id.fondoItem), 50, 30);
        assertTrue(Datos.idsProgramados().isEmpty());
        Datos.espera(600);
        assertFalse(Datos.leeNameSer().get(0).getEstado());

        // A swipe to the right deletes it, only it however far the finger goes on.
        View fila = lista.getChildAt(0).findViewById(R.id.fondoItem);
        // The finger keeps moving past the delete point, from 200 to 230, and still exactly one
        // alarm goes.
        evento(fila, MotionEvent.ACTION_DOWN, 10, 30);
        evento(fila, MotionEvent.ACTION_MOVE, 200, 30);
        evento(fila, MotionEvent.ACTION_MOVE, 230, 30);
        evento(fila, MotionEvent.ACTION_UP, 230, 30);
        assertEquals("Alarm 7:30 deleted", ShadowToast.getTextOfLatestToast());
        Datos.espera(600);
        assertEquals(1, Datos.leeNameSer().size());

        // The pencil opens the alarm in the edit view; accept saves the change in its place.
        lista.getChildAt(0).findViewById(R.id.imgModificarAlarma).performClick();
        Datos.espera(200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutConfHora).getVisibility());
        assertEquals("8", texto(a, R.id.lblGradosConf));
        assertEquals("30", texto(a, R.id.lblMinutosConf));
        toca(a.findViewById(R.id.imgAnillo1), 200, 60);
        a.findViewById(R.id.imgAceptarAlarma).performClick();
        assertEquals("Alarm updated 8:40 AM", ShadowToast.getTextOfLatestToast());
        Datos.espera(1500);
        List<Alarmas> guardadas = Datos.leeNameSer();
        assertEquals(1, guardadas.size());
        assertEquals("8:40", guardadas.get(0).getHora());
        assertEquals(200, guardadas.get(0).getUniqueID());
        assertEquals(Arrays.asList(200), Datos.idsProgramados());
        assertTrue(texto(a, R.id.txtTiempoAlarma2).startsWith("will sound in"));
        assertTrue(shadowOf(notificaciones).getNotification(123456) != null);

        // Deleting the last one leaves nothing to sound.
        a.findViewById(R.id.imgMuestraOpciones).performClick();
        Datos.espera(500);
        // Deleting the last alarm must clear the countdown and the ongoing notification as well.
        desliza(lista.getChildAt(0).findViewById(R.id.fondoItem), 10, 200, 30);
        assertEquals("No alarms set", ShadowToast.getTextOfLatestToast());
        Datos.espera(1500);
        assertTrue(Datos.leeNameSer().isEmpty());
        assertEquals("", texto(a, R.id.txtTiempoAlarma2));
        assertNull(shadowOf(notificaciones).getNotification(123456));
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> leeColores() throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "fluidlypref.ser");
        for (int i = 0; i < 200 && !f.exists(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (List<Integer>) in.readObject();
        }
    }

    @Test
    public void coloresModoDiaYMenuLateral() throws Exception {
        MainActivity a = abre();
        View barraColor = a.findViewById(R.id.layoutCambioColor);
        ImageView fondo = a.findViewById(R.id.imgFondo);
        // A right swipe moves the colour from 0 to 1; two left swipes go 1 to 0 and then wrap
        // round to 9, which is also what gets saved.
        desliza(barraColor, 10, 250, 20);
        Datos.espera(600);
        assertEquals(1, MainActivity.colorActual);
        assertEquals(tinte(MainActivity.coloresFondos[1]), fondo.getDrawable().getColorFilter());
        desliza(barraColor, 250, 10, 20);
        desliza(barraColor, 250, 10, 20);
        Datos.espera(600);
        assertEquals(9, MainActivity.colorActual);
        assertEquals(9, (int) leeColores().get(0));

        // Day mode shows colour 0; pressing it again brings back colour 9.
        a.findViewById(R.id.imgModoDia).performClick();
        Datos.espera(600);
        assertEquals(tinte(MainActivity.coloresFondos[0]), fondo.getDrawable().getColorFilter());
        a.findViewById(R.id.imgModoDia).performClick();
        Datos.espera(600);
        assertEquals(tinte(MainActivity.coloresFondos[9]), fondo.getDrawable().getColorFilter());

        View menu = a.findViewById(R.id.layoutMenuLateral);
        // A swipe from x = 2 on the side bar opens the menu to x = 0, and a left swipe on the menu
        // puts it back at -500.
        desliza(a.findViewById(R.id.layoutBarraLateral), 2, 150, 200);
        Datos.espera(400);
        assertEquals(0, menu.getX(), 0);
        desliza(menu, 150, 10, 200);
        Datos.espera(400);
        assertEquals(-500, menu.getX(), 0);

        // The colour is read again on the next start.
        Datos.procesoNuevo();
        MainActivity otra = abre();
        assertEquals(9, MainActivity.colorActual);
        assertEquals(tinte(MainActivity.coloresFondos[9]),
                ((ImageView) otra.findViewById(R.id.imgFondo)).getDrawable().getColorFilter());
    }

    @Test
    public void sinPermisoDeAlmacenamientoAvisaYCierra() throws Exception {
        // A denied storage permission shows a dialog whose positive button closes the activity.
        MainActivity a = abre();
        a.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Datos.espera(100);
        assertTrue(a.isFinishing());
    }
}
