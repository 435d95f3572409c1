package com.jaldavio.alarm360pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void procesoNuevo() {
        Datos.procesoNuevo();
    }

    private MainActivity abre() throws Exception {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity actividad = Robolectric.buildActivity(
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(MainActivity.class), lanzador).setup().get();
        espera(1000);
        return actividad;
    }

    private static void espera(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String texto(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void abreDesdeElLanzadorConLaHoraEnElAnillo() throws Exception {
        MainActivity a = abre();
        Calendar ahora = Calendar.getInstance();
        int hora12 = ahora.get(Calendar.HOUR) == 0 ? 12 : ahora.get(Calendar.HOUR);

        assertEquals(String.valueOf(hora12), texto(a, R.id.lblGrados));
        assertEquals(String.format("%02d", ahora.get(Calendar.MINUTE)), texto(a, R.id.lblMinutos));
        assertEquals(ahora.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM", texto(a, R.id.lblPM));
        int puntos = a.findViewById(R.id.puntosHora).getVisibility();
        espera(1000);
        assertNotEquals(puntos, a.findViewById(R.id.puntosHora).getVisibility());
    }
}
