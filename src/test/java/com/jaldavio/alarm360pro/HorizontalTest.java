/*
 * Runs HorizontalActivity, the landscape night clock, with the land qualifier set for the whole
 * class. It is opened from an intent MainActivity started, or built directly, and driven with
 * MotionEvents made by evento, arrastra and toca. arrastra sends down, move and up straight to a
 * view; toca goes through the activity at the view's centre on screen, as a real tap would. The
 * first case also switches the qualifiers to portrait and back, delivering each switch through
 * configurationChange.
 */
package com.jaldavio.alarm360pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** The night clock that turning the phone to landscape opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HorizontalTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void procesoNuevo() {
        Datos.procesoNuevo();
    }

    private static String texto(HorizontalActivity reloj, int id) {
        return ((TextView) reloj.findViewById(id)).getText().toString();
    }

    private static void evento(View v, int accion, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event with no modifier keys, stamped now.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0));
    }

    private static void arrastra(View v, float x1, float y1, float x2, float y2) {
        evento(v, MotionEvent.ACTION_DOWN, x1, y1);
        evento(v, MotionEvent.ACTION_MOVE, x2, y2);
        evento(v, MotionEvent.ACTION_UP, x2, y2);
    }

    /** A tap at the view's centre, as the screen delivers it to the activity: down and up, no move. */
    private static void toca(HorizontalActivity reloj, View v) {
        int[] sitio = new int[2];
        // Screen coordinates are needed because the event enters through the activity, not the
        // view.
        v.getLocationOnScreen(sitio);
        long t = SystemClock.uptimeMillis();
        for (int accion : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            reloj.dispatchTouchEvent(MotionEvent.obtain(t, t, accion,
                    sitio[0] + v.getWidth() / 2f, sitio[1] + v.getHeight() / 2f, 0));
        }
    }

    private static String clip(HorizontalActivity reloj) {
        // The shadow VideoView keeps the URI last set on it.
        return shadowOf((VideoView) reloj.findViewById(R.id.videoView)).getVideoURIString();
    }

    private HorizontalActivity abreReloj() {
        return Robolectric.buildActivity(HorizontalActivity.class).setup().get();
    }

    /** The night clock among the activities it opened (it asks for permissions and may open the intro too). */
    private static Intent relojAbierto(MainActivity principal) {
        // Takes started intents until it finds the clock, skipping the others, such as permission
        // requests and the intro. Intents it takes are used up, so a later call sees only new
        // ones.
        for (Intent abierta = shadowOf(principal).getNextStartedActivity(); abierta != null;
                abierta = shadowOf(principal).getNextStartedActivity()) {
            if (abierta.getComponent() != null
                    && abierta.getComponent().getClassName().equals(HorizontalActivity.class.getName())) {
                return abierta;
            }
        }
        return null;
    }

    @Test
    public void girarElTelefonoAbreElRelojDeNoche() throws Exception {
        ActivityController<MainActivity> controladorPrincipal = Robolectric.buildActivity(MainActivity.class).setup();
        // The clock is built from the intent MainActivity sent, so it starts as the app opens it.
        Intent abierta = relojAbierto(controladorPrincipal.get());

        // Turned to portrait the clock closes; turned to landscape again it opens once more.
        ActivityController<HorizontalActivity> controlador =
                Robolectric.buildActivity(HorizontalActivity.class, abierta).setup();
        HorizontalActivity reloj = controlador.get();
        // One second lets the clock fill in its labels.
        Datos.espera(1000);
        String hora = texto(reloj, R.id.lblHora) + ":" + texto(reloj, R.id.lblMinutos);
        assertTrue(Datos.esLaHora(hora, "HH:mm"));
        // The second pair of labels must show the same time as the first.
        assertEquals(hora, texto(reloj, R.id.lblHora2) + ":" + texto(reloj, R.id.lblMinutos2));
        // The date is written with Spanish month names, as in "MMMM dd, yyyy".
        assertEquals(new SimpleDateFormat("MMMM dd',' yyyy", new Locale("ES")).format(new Date()),
                texto(reloj, R.id.lblFecha));
        int puntos = reloj.findViewById(R.id.puntosHora).getVisibility();
        Datos.espera(1000);
        // The dots between hour and minutes must change visibility within a second.
        assertTrue(puntos != reloj.findViewById(R.id.puntosHora).getVisibility());
        assertEquals("android.resource://com.jaldavio.alarm360pro/" + R.raw.video4, clip(reloj));
        // Opening the clip's resource URI must give at least one byte, so video4 is bundled.
        try (InputStream video = app.getContentResolver().openInputStream(Uri.parse(clip(reloj)))) {
            assertTrue(video.read() >= 0);
        }

        // Home and back twice: the screen stays on while the clock is shown, and only then.
        for (int i = 0; i < 2; i++) {
            // Leaving releases the wake lock; coming back takes it again, and both hold on a
            // second round.
            controlador.userLeaving().pause().stop();
            assertFalse(reloj.wakelock.isHeld());
            controlador.restart().resume();
            assertTrue(reloj.wakelock.isHeld());
        }

        // setQualifiers alone changes nothing in a running activity; configurationChange delivers
        // it, and the clock is expected to finish.
        RuntimeEnvironment.setQualifiers("port");
        controlador.configurationChange(new Configuration(app.getResources().getConfiguration()));
        assertTrue(reloj.isFinishing());
        controlador.pause().stop().destroy();
        assertFalse(reloj.wakelock.isHeld());
        // Its clock and motion poll end with it, and the motion sensor lets the phone sleep.
        Datos.espera(1100);
        assertEquals(Arrays.asList(), Datos.pendientes(reloj));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // In portrait MainActivity opens no clock; back in landscape it opens one again.
        controladorPrincipal.configurationChange(new Configuration(app.getResources().getConfiguration()));
        assertEquals(null, relojAbierto(controladorPrincipal.get()));
        RuntimeEnvironment.setQualifiers("land");
        controladorPrincipal.configurationChange(new Configuration(app.getResources().getConfiguration()));
        assertTrue(relojAbierto(controladorPrincipal.get()) != null);
    }

    @Test
    public void arrastrarCambiaElBrilloPasoAPaso() {
        HorizontalActivity reloj = abreReloj();
        View video = reloj.findViewById(R.id.layoutVideo);
        View filtro = reloj.findViewById(R.id.layoutFiltro);

        // Dragging 50 px down in five moves ends at 0.95 brightness with the filter at 0.05, and
        // 50 px back up restores 1 and 0; in both checks the two values add to 1.
        evento(video, MotionEvent.ACTION_DOWN, 300, 100);
        for (int y = 110; y <= 150; y += 10) {
            evento(video, MotionEvent.ACTION_MOVE, 300, y);
        }
        evento(video, MotionEvent.ACTION_UP, 300, 150);
        assertEquals(0.95f, reloj.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.05f, filtro.getAlpha(), 0.001f);

        evento(video, MotionEvent.ACTION_DOWN, 300, 150);
        for (int y = 140; y >= 100; y -= 10) {
            evento(video, MotionEvent.ACTION_MOVE, 300, y);
        }
        evento(video, MotionEvent.ACTION_UP, 300, 100);
        assertEquals(1f, reloj.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0f, filtro.getAlpha(), 0.001f);
    }

    @Test
    public void deslizarCambiaDeClipYDaLaVuelta() {
        HorizontalActivity reloj = abreReloj();
        View video = reloj.findViewById(R.id.layoutVideo);
        String base = "android.resource://com.jaldavio.alarm360pro/";
        // Clips in swipe order; the fourth entry shows that a right swipe after video6 wraps to
        // video4.
        int[] clips = {R.raw.video4, R.raw.video5, R.raw.video6, R.raw.video4};
        for (int i = 1; i < clips.length; i++) {
            arrastra(video, 50, 200, 400, 200);
            assertEquals(base + clips[i], clip(reloj));
        }
        // From video4, a left swipe wraps back to video6.
        arrastra(video, 400, 200, 50, 200);
        assertEquals(base + R.raw.video6, clip(reloj));
        // A shorter swipe keeps the clip.
        arrastra(video, 300, 200, 250, 200);
        assertEquals(base + R.raw.video6, clip(reloj));
    }

    @Test
    public void elTemporizadorDeDormirPasaAlRelojVerdeTenue() {
        HorizontalActivity reloj = abreReloj();
        // One frame lays out the views, which toca needs for their place and size.
        Datos.espera(16);
        View sueno = reloj.findViewById(R.id.layoutSleep);
        String video4 = clip(reloj);
        String[] etiquetas = {"30 seconds", "5 minutes", "15 minutes", "30 minutes", "1 hour", "2 hours", "Always"};
        for (String etiqueta : etiquetas) {
            // Each tap moves the sleep timer to its next label while the clip stays.
            toca(reloj, sueno);
            assertEquals(etiqueta, texto(reloj, R.id.txtTiempoSleep));
            assertEquals(video4, clip(reloj));
        }
        // With "Always", three minutes bring no sleep mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(reloj.modoSleep);

        evento(sueno, MotionEvent.ACTION_DOWN, 10, 10);
        // After a down on the sleep area, 31 seconds, one past the shortest timer, bring sleep
        // mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(reloj.modoSleep);
        // ARGB 0xDD00FF00 is full green with some transparency, the dim green the case names.
        assertEquals(0xDD00FF00, ((TextView) reloj.findViewById(R.id.lblHora)).getCurrentTextColor());
        assertEquals(0xDD00FF00, ((TextView) reloj.findViewById(R.id.lblFecha)).getCurrentTextColor());
        assertEquals(0.15f, reloj.getWindow().getAttributes().screenBrightness, 0.001f);
        // In sleep mode the video area holds no child views.
        assertEquals(0, ((ViewGroup) reloj.findViewById(R.id.layoutVideo)).getChildCount());

        // After a swipe, a tap wakes the dimmed screen to the brightness set.
        arrastra(reloj.findViewById(R.id.layoutVideo), 400, 200, 50, 200);
        toca(reloj, reloj.findViewById(R.id.layoutVideo));
        assertEquals(1f, reloj.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
