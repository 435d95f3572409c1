/*
 * Drives the ringing path in Robolectric: suena sets an alarm through Alarmas.setAlarma and fires
 * that entry from the shadow AlarmManager, and the cases check which screen opened and when the id
 * is set again. The wake screens are also built directly with an "id" extra. suenaEn and seParo
 * check what every ring shares at its start and end: clock, looping tone, vibration, the
 * despertarActivo preference, pending runnables and the wake lock. Alarms reach the app through
 * Datos.guarda, which writes name.ser. The snooze id is the main id plus one, so 101 stands for
 * the snooze of alarm 100.
 */
package com.jaldavio.alarm360pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The ringing path: the AlarmManager broadcast, the wake screens, the snooze and a reboot. */
@RunWith(RobolectricTestRunner.class)
public class DespertarTest {
    /**
     * Indexed by the alarm's despertar method; slot 2 is null and the loops use only 0, 1 and 3.
     */
    private static final Class<?>[] PANTALLAS = {Despertar0.class, Despertar1.class, null, Despertar3.class};
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificaciones =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void procesoNuevo() {
        Datos.procesoNuevo();
        // Every MediaPlayer source reports a 1000 ms length and no preparation delay, so the
        // screens can prepare and start their tone.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static Alarmas alarma(int despertar, int... dias) throws Exception {
        // Each alarm is id 100 at 7:30, with snooze id 101 from Datos.alarma, and is written to
        // name.ser.
        Alarmas alarma = Datos.alarma("7:30", 100, dias);
        alarma.setDespertar(despertar);
        Datos.guarda(alarma);
        return alarma;
    }

    /** When the alarm id is set to go off, or 0 when it is not set. */
    private long cuandoSuena(int id) {
        ShadowAlarmManager.ScheduledAlarm programada = Datos.programada(id);
        // Reads the trigger time of the shadow entry whose "id" extra matches.
        return programada == null ? 0 : programada.triggerAtTime;
    }

    /** Sets the alarm id as the app does and lets AlarmManager fire it. */
    private void suena(Alarmas alarma, int id) {
        // Fires the exact entry setAlarma made, so the broadcast goes the way the app set it;
        // espera then runs the posted work.
        alarma.setAlarma(app, 1000, id);
        shadowOf(alarmManager).fireAlarm(Datos.programada(id));
        Datos.espera(10);
    }

    private boolean despertarActivo() {
        // suenaEn expects this flag set while a screen rings, and seParo expects it cleared.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("despertarActivo", false);
    }

    private <T extends Activity> T pantalla(Class<T> clase, int id) {
        // setup runs create, start and resume, so the screen is ringing on return.
        return Robolectric.buildActivity(clase, new Intent(app, clase).putExtra("id", id)).setup().get();
    }

    @Test
    public void laAlarmaAbreLaPantallaDeSuMetodoYVuelveEn24Horas() throws Exception {
        // With no alarm file, or another app's list in its place, there is no alarm to open.
        suena(Datos.alarma("7:30", 100), 100);
        Datos.deOtraApp("name.ser");
        suena(Datos.alarma("7:30", 100), 100);
        // getNextStartedActivity takes the started intents in order, so null means neither ring
        // opened a screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        for (int metodo : new int[]{0, 1, 3}) {
            suena(alarma(metodo), 100);

            Intent abierta = shadowOf(app).getNextStartedActivity();
            assertEquals(PANTALLAS[metodo].getName(), abierta.getComponent().getClassName());
            assertEquals(100, abierta.getIntExtra("id", 0));
            // After each method's ring, id 100 is expected to be set again a day ahead, within 5
            // s.
            assertEquals(System.currentTimeMillis() + 24 * 60 * 60 * 1000L, cuandoSuena(100), 5000);
        }
    }

    @Test
    public void soloSuenaEnSusDiasYSiNoSuenaOtra() throws Exception {
        // The snooze id opens it too, but only the main id sets it again for the next day.
        suena(alarma(1), 101);
        assertEquals(101, shadowOf(app).getNextStartedActivity().getIntExtra("id", 0));
        assertEquals(0, cuandoSuena(100));

        // Tomorrow in the alarms' numbering: Saturday (7) gives 13%7+1 = 7, Sunday; Sunday (1)
        // gives 7%7+1 = 1, Monday.
        int manana = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1;
        suena(alarma(1, manana), 100);
        // An alarm only for tomorrow opens nothing today.
        assertNull(shadowOf(app).getNextStartedActivity());

        // While another one rings, it tries again in a minute.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("despertarActivo", true).commit();
        suena(alarma(1), 100);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The retry is set under the snooze id 101, not under 100.
        assertEquals(System.currentTimeMillis() + 60000, cuandoSuena(101), 5000);
    }

    /** Clock, tone fading in, vibration and the ringing mark. */
    private void suenaEn(Activity pantalla, int idReloj) throws Exception {
        // 1100 ms lets the clock update at least once before it is read.
        Datos.espera(1100);
        assertTrue(Datos.esLaHora(((TextView) pantalla.findViewById(idReloj)).getText().toString(), "H:mm"));
        // Read by reflection without setAccessible, so this only works while the field is not
        // private.
        Object tono = pantalla.getClass().getDeclaredField("mediaPlayer").get(pantalla);
        ShadowMediaPlayer reproductor = shadowOf((MediaPlayer) tono);
        assertEquals(ShadowMediaPlayer.State.STARTED, reproductor.getState());
        // The tone is the bundled fluidly_2 that Datos.alarma gives every alarm.
        assertEquals(R.raw.fluidly_2, reproductor.getSourceResId());
        assertTrue(((MediaPlayer) tono).isLooping());
        Thread.sleep(1100);             // the fade-in runs on its own timer
        assertTrue(reproductor.getLeftVolume() > 0);
        // The shadow keeps the length of the last vibration: 400 ms.
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(despertarActivo());
    }

    private void seParo(Activity pantalla) throws Exception {
        assertTrue(pantalla.isFinishing());
        assertFalse(despertarActivo());
        Object tono = pantalla.getClass().getDeclaredField("mediaPlayer").get(pantalla);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) tono).getState());
        // Its clock and motion poll end with it, and the motion sensor lets the phone sleep.
        Datos.espera(1100);
        // pendientes keeps only runnables of classes nested in the screen's class, so an empty
        // list means none of them is still queued.
        assertEquals(Arrays.asList(), Datos.pendientes(pantalla));
        // The latest wake lock taken, the motion sensor's, must be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Puts two fingers symmetric about (160, 200) with offsets 0.3 and 0.4 of separacion, a 3-4-5
     * triangle, so they are exactly separacion apart: with 480 they sit at (16, 8) and (304, 392),
     * 288 by 384, 480 px apart.
     */
    private static MotionEvent dosDedos(int accion, float separacion) {
        MotionEvent.PointerProperties[] dedos = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] donde = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            dedos[i].id = i;
            dedos[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            float lado = i == 0 ? -1 : 1;
            donde[i].x = 160 + lado * separacion * 0.3f;
            donde[i].y = 200 + lado * separacion * 0.4f;
        }
        long t = SystemClock.uptimeMillis();
        // Both pointers share one down and event time; pointerCount is 2 and the other fields are
        // plain defaults.
        return MotionEvent.obtain(t, t, accion, 2, dedos, donde, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pellizcarParaParar() throws Exception {
        alarma(0);
        Despertar0 pantalla = pantalla(Despertar0.class, 100);
        suenaEn(pantalla, R.id.txtHoraDespertar1);

        pantalla.dispatchTouchEvent(dosDedos(MotionEvent.ACTION_DOWN, 480));
        // A second finger needs ACTION_POINTER_DOWN with its pointer index, 1, shifted into the
        // action.
        pantalla.dispatchTouchEvent(dosDedos(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 480));
        // Narrows the fingers 15 px a move, from 470 down to no less than 200, and stops as soon
        // as the screen finishes; if it never does, seParo fails.
        for (float separacion = 470; separacion >= 200 && !pantalla.isFinishing(); separacion -= 15) {
            pantalla.dispatchTouchEvent(dosDedos(MotionEvent.ACTION_MOVE, separacion));
        }
        seParo(pantalla);
    }

    @Test
    public void deslizarHaciaAbajoParaParar() throws Exception {
        alarma(1);
        Despertar1 pantalla = pantalla(Despertar1.class, 100);
        suenaEn(pantalla, R.id.txtHoraDespertar2);

        View boton = pantalla.findViewById(R.id.aceptarDespertar2);
        long t = SystemClock.uptimeMillis();
        boton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // 180 px down is not enough to stop it; 420 px is.
        boton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 200, 0));
        assertFalse(pantalla.isFinishing());
        boton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 440, 0));
        seParo(pantalla);
    }

    @Test
    public void sacudirParaParar() throws Exception {
        alarma(3);
        // The screen must find an accelerometer, so one is added to the shadow SensorManager.
        SensorManager sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensores).addSensor(acelerometro);
        // Notification 101 is posted first so the case can check that stopping removes it.
        notificaciones.notify(101, new Notification());
        Despertar3 pantalla = pantalla(Despertar3.class, 101);
        suenaEn(pantalla, R.id.txtHoraDespertar2);

        // Each shake reports the shakes in a row; the screen adds them up until the level is full.
        for (int sacudida = 1; sacudida <= 6; sacudida++) {
            // The screen is still running before each of the six shakes, so only the sixth stops
            // it.
            assertFalse(pantalla.isFinishing());
            // (30, 5, 9.8) has a magnitude of about 31.95 m/s², some 3.26 g, above 2.5 g; shakes
            // 600 ms apart clear the 500 ms pause and stay inside the 3000 ms reset, so the counts
            // run 1 to 6.
            shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(acelerometro).setValues(new float[]{30, 5, 9.8f})
                    .setTimestamp(sacudida * 600_000_000L).build());
            // Readings too soon after a shake, or too weak, are no shake.
            shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(acelerometro).setValues(new float[]{30, 5, 9.8f})
                    .setTimestamp(sacudida * 600_000_000L + 100_000_000L).build());
            // (2, 5, 9.8) is about 11.18 m/s², some 1.14 g, below the threshold.
            shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(acelerometro).setValues(new float[]{2, 5, 9.8f})
                    .setTimestamp(sacudida * 600_000_000L + 300_000_000L).build());
        }
        seParo(pantalla);
        assertNull(shadowOf(notificaciones).getNotification(101));
    }

    @Test
    public void posponerSeisMinutosEnLasTresPantallas() throws Exception {
        // Snooze button ids indexed by method; slot 2 is unused.
        int[] botones = {R.id.posponerDespertar1, R.id.posponerDespertar2, 0, R.id.posponerDespertar2};
        // The loop changes the default zone, so it is restored in finally.
        TimeZone zona = TimeZone.getDefault();
        try {
            for (int metodo : new int[]{0, 1, 3}) {
                // A song of the device that can no longer be opened: the screen still snoozes.
                Alarmas alarma = alarma(metodo);
                // raw 99 marks a song file on the device; addException makes opening that path
                // throw IOException.
                alarma.setRaw(99);
                alarma.setPathMusica("/sdcard/Music/borrada.mp3");
                Datos.guarda(alarma);
                ShadowMediaPlayer.addException(DataSource.toDataSource(alarma.getPathMusica()), new IOException());
                Activity pantalla = pantalla(PANTALLAS[metodo].asSubclass(Activity.class), 100);
                // A zone where it is 00:24:30 now, so the snooze ends at 00:30 after midnight.
                long dia = 24 * 60 * 60 * 1000L;
                // floorMod(24 min + 30 s − now, one day) is an offset that makes local time
                // 00:24:30. If now is a whole number of days, the offset is 1,470,000 ms; six
                // minutes later it is 00:30:30, shown as "00:30".
                long medianoche = Math.floorMod(24 * 60 * 1000L + 30000 - System.currentTimeMillis(), dia);
                TimeZone.setDefault(new SimpleTimeZone((int) medianoche, "medianoche"));
                pantalla.findViewById(botones[metodo]).performClick();

                // The toast text is matched exactly, trailing space included.
                assertEquals("Sonará en 6 minutos ", ShadowToast.getTextOfLatestToast());
                assertEquals(System.currentTimeMillis() + 6 * 60 * 1000L, cuandoSuena(101), 5000);
                Notification aviso = shadowOf(notificaciones).getNotification(101);
                assertEquals("Se pospone hasta las 00:30", aviso.extras.getString(Notification.EXTRA_TEXT));
                assertEquals("DESCARTAR", aviso.actions[0].title);
                seParo(pantalla);
            }
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    @Test
    public void descartarQuitaElAvisoYElPospuesto() throws Exception {
        alarma(1);
        // Snoozes from Despertar1; the notification it posts under 101 carries the DESCARTAR
        // action.
        pantalla(Despertar1.class, 100).findViewById(R.id.posponerDespertar2).performClick();
        Notification aviso = shadowOf(notificaciones).getNotification(101);

        // Sends the action's PendingIntent, which reaches ReceiverCancelNoti with the snooze id.
        aviso.actions[0].actionIntent.send();
        Datos.espera(100);

        assertNull(shadowOf(notificaciones).getNotification(101));
        // Both the notification and the snooze alarm must be gone, leaving no alarm set at all.
        assertTrue(Datos.idsProgramados().isEmpty());
    }

    @Test
    public void sinRespuestaEnTresMinutosAvisaYSeCierra() throws Exception {
        // Another app's list in place of the colour preferences leaves the first colour.
        Datos.deOtraApp("fluidlypref.ser");
        for (int metodo : new int[]{0, 1, 3}) {
            // Clears the notifications so each round reads only its own.
            notificaciones.cancelAll();
            alarma(metodo);
            Activity pantalla = pantalla(PANTALLAS[metodo].asSubclass(Activity.class), 100);
            // idleFor runs the tasks delayed up to three minutes, the time a ring waits for an
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

            Notification aviso = shadowOf(notificaciones).getNotification(101);
            assertEquals("Alarma no atendida.", aviso.extras.getString(Notification.EXTRA_TEXT));
            seParo(pantalla);
        }
    }

    @Test
    public void alReiniciarVuelvenLasAlarmasActivas() throws Exception {
        // With no name.ser, and then with another app's list in it, a boot sets nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Datos.espera(10);
        assertTrue(Datos.idsProgramados().isEmpty());
        Datos.deOtraApp("name.ser");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Datos.espera(10);
        assertTrue(Datos.idsProgramados().isEmpty());

        // Only the alarm that is on is set again, two hours ahead; the minute of slack covers the
        // seconds horaDentroDe drops.
        Alarmas activa = Datos.alarma(Datos.horaDentroDe(2 * 60), 100);
        Alarmas apagada = Datos.alarma("9:00", 200);
        apagada.setEstado(false);
        Datos.guarda(activa, apagada);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Datos.espera(10);

        assertEquals(1, Datos.idsProgramados().size());
        assertEquals(System.currentTimeMillis() + 2 * 60 * 60 * 1000L, cuandoSuena(100), 60000);
    }
}
