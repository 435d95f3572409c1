/*
 * Checks the rules of Alarmas against the static list MainActivity.arrayAlarmas, which each case
 * replaces through lista before asking for the next alarm. Expected times come from the real
 * clock, so some checks allow a minute of slack.
 */
package com.jaldavio.alarm360pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the list, the ring and the ringing rest on: next alarm, time to it, 12-hour times. */
@RunWith(RobolectricTestRunner.class)
public class AlarmasTest {
    private static final long DIA = 24 * 60 * 60 * 1000L;
    private final Alarmas reglas = new Alarmas();

    /** Today as the alarms number their days, 1 Monday to 7 Sunday. */
    private static int hoy(int masDias) {
        // Calendar numbers Sunday 1 to Saturday 7; adding 5, taking mod 7 and adding 1 moves
        // Monday (2) to (2+5)%7+1 = 1 and Sunday (1) to 7. With masDias 1 on a Sunday, (1+5+1)%7+1
        // gives 1, Monday.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5 + masDias) % 7 + 1;
    }

    private static void lista(Alarmas... alarmas) {
        // The list is swapped whole, so alarms from an earlier case or assertion never stay in it.
        MainActivity.arrayAlarmas = new ArrayList<>(Arrays.asList(alarmas));
    }

    @Test
    public void laSiguienteAlarmaSegunHoraYDias() throws Exception {
        lista();
        // An empty list gives -1.
        assertEquals(-1, reglas.dameSiguienteAlarma());

        Alarmas luego = Datos.alarma(Datos.horaDentroDe(1), 1);
        lista(luego);
        assertEquals(luego.getTime().getTime(), reglas.dameSiguienteAlarma());

        // An alarm an hour ago, set only for tomorrow, is expected one day past its stored time.
        Alarmas soloManana = Datos.alarma(Datos.horaDentroDe(-1), 2, hoy(1));
        lista(soloManana);
        assertEquals(soloManana.getTime().getTime() + DIA, reglas.dameSiguienteAlarma());

        // Set only for today and already past, it waits a full week.
        Alarmas soloHoyYaPasada = Datos.alarma(Datos.horaDentroDe(-1), 3, hoy(0));
        lista(soloHoyYaPasada);
        assertEquals(soloHoyYaPasada.getTime().getTime() + 7 * DIA, reglas.dameSiguienteAlarma());

        // With its only alarm switched off, the case only asks for a time no earlier than a minute
        // ago.
        luego.setEstado(false);
        lista(luego);
        assertTrue(reglas.dameSiguienteAlarma() > System.currentTimeMillis() - 60000);
    }

    @Test
    public void laDiferenciaPasaAlDiaSiguienteSiLaHoraYaPaso() throws Exception {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        // horaDentroDe drops the seconds, so the difference can be up to a minute off.
        assertEquals(60 * 60 * 1000L, reglas.dameDiferencia(hhmm.parse(Datos.horaDentroDe(60))) , 60000);
        assertEquals(DIA - 60 * 60 * 1000L, reglas.dameDiferencia(hhmm.parse(Datos.horaDentroDe(-60))), 60000);
    }

    @Test
    public void horasDe12ConAmYPm() {
        // isPM reads what the last conversion left, so each check must follow its own call. Hour 0
        // shows as 12 and AM, 12 stays 12 and PM, and 13 becomes 1 and PM.
        assertEquals("12:05", reglas.dameHoraCompuestaEn12h("0:05"));
        assertFalse(reglas.isPM());
        assertEquals("9:15", reglas.dameHoraCompuestaEn12h("9:15"));
        assertFalse(reglas.isPM());
        assertEquals("12:30", reglas.dameHoraCompuestaEn12h("12:30"));
        assertTrue(reglas.isPM());
        assertEquals("1:05", reglas.dameHoraCompuestaEn12h("13:05"));
        assertTrue(reglas.isPM());
        assertEquals("11:59 PM", reglas.dameHoraEnPm("23:59"));

        // dameHoraPM takes the hour alone and follows the same rules.
        assertEquals("12", reglas.dameHoraPM("0"));
        assertFalse(reglas.isPM());
        assertEquals("12", reglas.dameHoraPM("12"));
        assertTrue(reglas.isPM());
        assertEquals("11", reglas.dameHoraPM("23"));
        assertTrue(reglas.isPM());
    }
}
