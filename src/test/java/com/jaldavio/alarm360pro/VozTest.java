/*
 * Tests voice commands end to end: a touch on the microphone button starts listening, the latest
 * ShadowSpeechRecognizer is handed a result bundle with one phrase, and the test checks the alarm
 * list, the banner text and colour, the spoken reply, the scheduled ids and the saved list. Each
 * test gets a freshly reset process and a newly built MainActivity from abre. dice bundles press,
 * result and wait for the common case, while the tests on holding and on errors drive the
 * microphone step by step. Phrases are given in English and in Spanish, and both must lead to the
 * same actions.
 */
package com.jaldavio.alarm360pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Voice commands: the recognizer's result runs OrdenesClass, which answers with a banner and speech. */
@RunWith(RobolectricTestRunner.class)
public class VozTest {
    /**
     * Rebuilt before every test, so views and the recognizer belong to that test only.
     */
    private MainActivity principal;

    @Before
    public void abre() {
        Datos.procesoNuevo();
        principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        Datos.espera(1000);
    }

    /**
     * Touches the microphone button at (10, 10); ACTION_DOWN starts listening and an early
     * ACTION_UP counts as a short press.
     */
    private void microfono(int accion) {
        long t = SystemClock.uptimeMillis();
        principal.findViewById(R.id.btnMic).dispatchTouchEvent(MotionEvent.obtain(t, t, accion, 10, 10, 0));
    }

    /**
     * The recognizer created by the last press, which is the one whose listener gets the result.
     */
    private static ShadowSpeechRecognizer reconocedor() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** Holds the microphone while the user says the phrase, as the recognizer hears it. */
    private void dice(String frase) {
        microfono(MotionEvent.ACTION_DOWN);
        Bundle resultado = new Bundle();
        resultado.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(frase)));
        reconocedor().triggerOnResults(resultado);
        // Gives the command time to update the list, banner and schedule before the caller
        // asserts.
        Datos.espera(600);
    }

    private String banner() {
        return ((TextView) principal.findViewById(R.id.textoToast)).getText().toString();
    }

    /**
     * Green is recognised only by the drawable resource the banner background was created from;
     * error banners use another one.
     */
    private boolean bannerVerde() {
        return shadowOf(principal.findViewById(R.id.layoutTextToast).getBackground()).getCreatedFromResId()
                == R.drawable.toast_verde;
    }

    /** What the app said, once its speech engine is ready. */
    private static String hablado() {
        ShadowTextToSpeech voz = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reports the engine as ready before reading the last spoken text.
        voz.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return voz.getLastSpokenText();
    }

    /**
     * Resolves each string id in order; replies are picked from several phrases, so the tests
     * accept any of them.
     */
    private static List<String> textos(Context c, int... ids) {
        List<String> lista = new ArrayList<>();
        for (int id : ids) {
            lista.add(c.getString(id));
        }
        return lista;
    }

    @Test
    public void mantenerElMicrofonoYDecirUnaHoraCreaLaAlarma() throws Exception {
        microfono(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, principal.findViewById(R.id.imgAnimaBotonMic).getVisibility());
        // Holds longer than a short press, which would only show the "keep pressed" warning.
        Thread.sleep(1100);
        microfono(MotionEvent.ACTION_UP);
        Bundle resultado = new Bundle();
        resultado.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("set an alarm at 7:30")));
        reconocedor().triggerOnResults(resultado);
        Datos.espera(1000);

        assertEquals(1, MainActivity.arrayAlarmas.size());
        Alarmas alarma = MainActivity.arrayAlarmas.get(0);
        assertEquals("7:30", alarma.getHora());
        // A voice alarm is set for all seven days and takes its tone and wake method from
        // preferenciasAlarma.
        assertTrue(alarma.isDia1() && alarma.isDia2() && alarma.isDia3() && alarma.isDia4()
                && alarma.isDia5() && alarma.isDia6() && alarma.isDia7());
        assertEquals(MainActivity.preferenciasAlarma.getTituloMusica(), alarma.getTituloMusica());
        assertEquals(MainActivity.preferenciasAlarma.getDespertar(), alarma.getDespertar());
        assertEquals("New alarm created 7:30 AM", banner());
        assertTrue(bannerVerde());
        assertTrue(textos(principal, R.string.vozalarmaactivada, R.string.okteavisare,
                R.string.vozalarmacreadacorrectamente, R.string.vozhechoalarmacreada,
                R.string.vozcreadacorrectamente, R.string.voznotepreocupes).contains(hablado()));
        assertEquals(Arrays.asList(alarma.getUniqueID()), Datos.idsProgramados());
        assertEquals("7:30", Datos.leeNameSer().get(0).getHora());

        // The same in Spanish takes its place.
        dice("pon una alarma a las 7:30");
        assertEquals(1, MainActivity.arrayAlarmas.size());
        assertFalse(alarma.getUniqueID() == MainActivity.arrayAlarmas.get(0).getUniqueID());
    }

    @Test
    public void desactivarActivarYBorrarPorVoz() throws Exception {
        dice("set an alarm at 7:30");
        dice("set an alarm at 9:15");
        Alarmas siete = MainActivity.arrayAlarmas.get(0);

        // Deactivating by time unschedules only that alarm's id and keeps it in the list.
        dice("deactivate the alarm at 7:30");
        assertFalse(siete.getEstado());
        assertEquals("Alarm deactivated 7:30 AM", banner());
        assertTrue(textos(principal, R.string.alarmadesactivada, R.string.vozhedesactivadotualarma,
                R.string.vozalarmadesactivadacorr, R.string.vozhechodesactivada, R.string.vozdesactivando)
                .contains(hablado()));
        assertFalse(Datos.idsProgramados().contains(siete.getUniqueID()));

        dice("activate all alarms");
        assertTrue(siete.getEstado());
        assertEquals("All alarms activated", banner());
        assertEquals(principal.getString(R.string.alarmasactivadas), hablado());
        assertTrue(Datos.idsProgramados().contains(siete.getUniqueID()));

        dice("deactivate all alarms");
        assertEquals("All alarms deactivated", banner());
        assertFalse(siete.getEstado() || MainActivity.arrayAlarmas.get(1).getEstado());
        assertTrue(Datos.idsProgramados().isEmpty());

        // After all are on again, the Spanish command must switch off the 7:30 one and leave 9:15
        // on.
        dice("activa todas las alarmas");
        dice("desactiva la alarma de las 7:30");
        assertFalse(siete.getEstado());
        assertTrue(MainActivity.arrayAlarmas.get(1).getEstado());

        // A time with no alarm gets a non-green banner and the "not found" reply, and nothing
        // changes.
        dice("delete the alarm at 8:00");
        assertEquals("No alarm found at that time", banner());
        assertFalse(bannerVerde());
        assertEquals(principal.getString(R.string.voznosehaencontradola), hablado());

        dice("delete the alarm at 7:30");
        assertEquals(1, MainActivity.arrayAlarmas.size());
        assertEquals("Alarm deleted 7:30 AM", banner());

        dice("delete all alarms");
        assertTrue(MainActivity.arrayAlarmas.isEmpty());
        assertEquals("All alarms deleted", banner());
        assertTrue(Datos.idsProgramados().isEmpty());
        assertTrue(Datos.leeNameSer().isEmpty());
    }

    @Test
    public void lasHorasQueEntiende() {
        // Phrase and expected stored time; times are kept on a 24-hour clock, e.g. "8 menos 10"
        // gives 7:50 and "7:30 pm" gives 19:30.
        String[][] frases = {
                {"pon una alarma a las 7 y media", "7:30"},
                {"pon una alarma a las 8 menos 10", "7:50"},
                {"set an alarm at quarter past 7", "7:15"},
                {"pon una alarma a medianoche", "0:00"},
                {"set an alarm at 18:05", "18:05"},
                {"set an alarm at 7:30 pm", "19:30"},
                {"set an alarm at twenty to 8", "7:40"},
        };
        for (String[] frase : frases) {
            dice(frase[0]);
            assertEquals(frase[0], frase[1], MainActivity.arrayAlarmas.get(MainActivity.arrayAlarmas.size() - 1).getHora());
            // Clearing between phrases keeps the newly created alarm the only one in the list.
            MainActivity.arrayAlarmas.clear();
        }
    }

    @Test
    public void siNoLaEntiendeSuAyudaSeAbreAlTocarElAviso() {
        dice("what a nice day");
        assertEquals("I did not understand you. Tap here for help", banner());
        assertFalse(bannerVerde());
        assertTrue(MainActivity.arrayAlarmas.isEmpty());

        principal.findViewById(R.id.textoToast).performClick();
        Intent ayuda = shadowOf(principal).getNextStartedActivity();
        // Skips started intents that have no component or open another class until the help
        // screen's intent comes up.
        while (ayuda.getComponent() == null || !ayuda.getComponent().getClassName().equals(InfoVoz.class.getName())) {
            ayuda = shadowOf(principal).getNextStartedActivity();
        }
        InfoVoz pantalla = Robolectric.buildActivity(InfoVoz.class, ayuda).setup().get();
        // The help text is the first child of the first view inside the content frame.
        ViewGroup texto = (ViewGroup) ((ViewGroup) pantalla.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(pantalla.getString(R.string.ayudavoz), ((TextView) texto.getChildAt(0)).getText().toString());
    }

    @Test
    public void unaPulsacionCortaOUnFalloDelReconocedorAvisan() {
        // Down then up at once is a short press, which only warns with a non-green banner.
        microfono(MotionEvent.ACTION_DOWN);
        microfono(MotionEvent.ACTION_UP);
        assertEquals("Mantén pulsado mientras habla.", banner());
        assertFalse(bannerVerde());

        microfono(MotionEvent.ACTION_DOWN);
        // A network error from the recognizer shows its banner and makes the hours layout visible
        // again.
        reconocedor().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals("Conexion Internet error", banner());
        assertEquals(View.VISIBLE, principal.findViewById(R.id.layoutHoras).getVisibility());
    }
}
