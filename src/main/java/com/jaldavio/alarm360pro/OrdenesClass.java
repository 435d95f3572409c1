/*
 * Interprets one phrase from speech recognition and applies it to the alarm list held in
 * MainActivity. The constructor loads command and keyword arrays from resources, then runs
 * reconocePalabra, reconoceHora and reconoceComando, which set the flags todas, hayTiempo and one
 * of crear/borrar/desactivar/activar, plus the time string hora. It then tests combinations of
 * those flags to create, delete, disable or enable alarms. Each action cancels or schedules system
 * alarms through an Alarmas instance, shows a toast and speaks a randomly picked confirmation. It
 * then re-sorts MainActivity.arrayAlarmas, refreshes the adapter, saves to disk and updates the
 * next-alarm text.
 */
package com.jaldavio.alarm360pro;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Does its work in the constructor, so building an instance is what carries out the voice command;
 * the instance is only the holder of the flags shared between the recognition steps and the
 * actions.
 */
public class OrdenesClass implements
TextToSpeech.OnInitListener{
	/**
	 * reconoceComando and the name question in reconoceHora set this, but the constructor resets
	 * it to false before the action branches, so in the end it only records whether some action
	 * branch ran.
	 */
	private boolean hayComando;

	//Si efectivamente se ha identificado un comando
	private boolean crear;
	/**
	 * reconoceComando returns on its first match, so at most one of crear, borrar, desactivar and
	 * activar is true, tested in that priority order.
	 */
	private boolean borrar;
	private boolean desactivar;
	private boolean activar;
	/**
	 * Time as "H:mm" text built by reconoceHora, e.g. "7:30" or "19:05", with no leading zero on
	 * the hour; the actions compare it to Alarmas.getHora() with equals, so only an identical
	 * string matches.
	 */
	private String hora;
	private String minutos;
	//El textoReconocido reconocido por voz tiene una hora?
	private boolean hayTiempo;
	private boolean hayPalabra;
	/**
	 * Command arrays are matched as substrings anywhere in the text, while palabras is matched
	 * against whole space-separated words.
	 */
	private String [] comandosCrear;
	private String [] comandosEliminar;
	private String [] comandosDesactivar;
	private String [] comandosActivar;
	private String [] palabras;
	private String textoReconocido;
	/**
	 * Set by reconocePalabra when any word of the text equals an entry of palabras; it enables the
	 * branches that act on all alarms.
	 */
	private boolean todas;
	Context  context;
	//habla
	private TextToSpeech convertToSpeech;

	//con la clase alarmas
	private long diferencia;
	/**
	 * Serves both as the scheduler for setAlarma/cancelAlarma on any alarm and, in creaAlarmaVoz,
	 * as the new alarm object added to the list. creaAlarmaVoz runs at most once per instance
	 * because crear and activar are never both true.
	 */
	private Alarmas alarmaClaseVoz= new Alarmas();
	
	public OrdenesClass(Context context, String textoReconocidoPorElUsuario) throws ParseException{
		// The trailing " A" keeps a number at the end of the phrase from being the last token. In
		// "at 7:5" the text after the colon becomes "5 A", so substring(0, 2) in reconoceHora
		// yields "5 " instead of failing; the space is removed and the value is padded to "05".
		final String s=textoReconocidoPorElUsuario+" A";

		comandosCrear = context.getResources().getStringArray(R.array.comandosCrear);
		comandosEliminar = context.getResources().getStringArray(R.array.comandosEliminar);
		comandosDesactivar = context.getResources().getStringArray(R.array.comandosDesactivar);
		comandosActivar = context.getResources().getStringArray(R.array.comandosActivar);
		palabras = context.getResources().getStringArray(R.array.palabras);
		// Newlines become spaces so every split(" ") in the parsers sees separate words.
		textoReconocido=s.replace("\n", " ");
		this.context=context;
		// reconoceHora must run before the action branches because they depend on hayTiempo and
		// hora.
		reconocePalabra(textoReconocido);
		//INTERPRETAMOS LA HORA
		reconoceHora(textoReconocido);
		//INTERPRETAMOS LOS COMANDOS
		reconoceComando(textoReconocido);
		hayComando=false;
		// The branches are not exclusive. With activar, a time and a palabras word all present,
		// both the single-alarm branch and the all-alarms branch run.
		if(crear==true && hayTiempo==true){
			hayComando=true;
			creaAlarmaVoz();
		}
		// Without a time, disabling acts only when a palabras word was heard; otherwise nothing
		// runs and the "not understood" toast is shown.
		if(desactivar==true && hayTiempo==false && todas==true){
			desactivaTodasLasAlarmas();
			hayComando=true;
		}
		if(borrar==true && hayTiempo==true){
			eliminaUnaAlarma(hora);
			hayComando=true;
		}
		if(borrar==true && hayTiempo==false && todas==true){
			eliminaTodasLasAlarmas();
			hayComando=true;
		}
		if(desactivar==true && hayTiempo==true){
			desactivaUnaAlarma(hora);
			hayComando=true;
		}	
		if(activar==true && hayTiempo==true){
			creaAlarmaVoz();
			hayComando=true;
		}
		// This does not check hayTiempo, so it can run together with the branch above.
		if(activar==true && todas==true){
			activaTodasLasAlarmas();
			hayComando=true;
		}
		// Reached when no flag combination matched, including a command word with neither a time
		// nor a palabras word.
		if(hayComando==false){
			MainActivity.mensajeToast.mensaje(context.getString(R.string.toastnoteheentendido),  0,  2000,  "info");
        }
		
	}
	/**
	 * Finds the first alarm whose stored hora equals hora2 and cancels both its main and snooze
	 * pending alarms and the snooze notification. It removes the alarm, reports it, then sorts,
	 * refreshes, saves and updates the next-alarm text. The return right after the removal stops
	 * the loop from continuing over the modified list.
	 */
	private void eliminaUnaAlarma(String hora2) throws ParseException {
		for (int p = 0; p < MainActivity.arrayAlarmas.size(); p++) {
			if (MainActivity.arrayAlarmas.get(p).getHora().equals(hora2)) {
				alarmaClaseVoz.cancelAlarma(context,
						MainActivity.arrayAlarmas.get(p).getUniqueID());
				alarmaClaseVoz.cancelAlarma(context,
						MainActivity.arrayAlarmas.get(p).getUniqueIDPosponer());
				cancelaNotificacionPosponer(MainActivity.arrayAlarmas.get(p)
						.getUniqueIDPosponer());
				MainActivity.arrayAlarmas.remove(p);
				String horaTxt = hora2;
				// In English the confirmation shows 12-hour time with AM/PM; otherwise the raw
				// 24-hour hora.
				if (MainActivity.idioma.equals("en")) {
					horaTxt = dameHoraEnPm(hora2);
				}
				MainActivity.mensajeToast.mensaje(context.getString(R.string.toastsehaeliminadoalarma)+" "+horaTxt, 1, 2000, "");
				Random roll = new Random();
				// nextInt(5) gives 0..4, so ran is 1..5 and exactly one case speaks.
				int ran = roll.nextInt(5) + 1;
				switch (ran) {
				case 1:
					habla(context.getString(R.string.alarmaeliminada));
					break;
				case 2:
					habla(context.getString(R.string.vozheeliminadotualarma));
					break;
				case 3:
					habla(context.getString(R.string.vozeliminadacorrect));
					break;
				case 4:
					habla(context.getString(R.string.vozhechoeliminada));
					break;
				case 5:
					habla(context.getString(R.string.vozeliminando));
					break;
				default:
					break;
				}				
				// Collections.sort orders the list by the Comparable ordering of Alarmas, which
				// the adapter and the next-alarm text then reflect.
				Collections.sort(MainActivity.arrayAlarmas);
				MainActivity.adapter.notifyDataSetChanged();
				MainActivity.salvaAlarmasEnDisco();
				MainActivity.actualizatxtProximaAlarma();
				return;
			}
		}
		// No stored hora matched, e.g. the list holds "07:00" and hora2 is "7:00".
		MainActivity.mensajeToast.mensaje(context.getString(R.string.toastnosehaencontradola),  0,  2000,  "");
		habla(context.getString(R.string.voznosehaencontradola));
		return;
	}
	/**
	 * Same exact-match search as eliminaUnaAlarma, but the alarm stays in the list with estado
	 * false after its pending alarms and snooze notification are cancelled.
	 */
	private void desactivaUnaAlarma(String hora2) throws ParseException {
		for (int p = 0; p < MainActivity.arrayAlarmas.size(); p++) {
			if (MainActivity.arrayAlarmas.get(p).getHora().equals(hora2)) {
				MainActivity.arrayAlarmas.get(p).setEstado(false);
				alarmaClaseVoz.cancelAlarma(context, MainActivity.arrayAlarmas.get(p).getUniqueID());
				alarmaClaseVoz.cancelAlarma(context, MainActivity.arrayAlarmas.get(p).getUniqueIDPosponer());
				cancelaNotificacionPosponer(MainActivity.arrayAlarmas.get(p).getUniqueIDPosponer());
				String horaTxt=hora2;
				if(MainActivity.idioma.equals("en"))
					 horaTxt=dameHoraEnPm(hora2);
					// Only the line above belongs to the if; this toast is shown in every
					// language.
					MainActivity.mensajeToast.mensaje(context.getString(R.string.toastsehadesactivadoalarma)+" "+horaTxt, 1, 2000, "");
				Random roll = new Random();
				int ran = roll.nextInt(5) + 1;
				switch (ran) {
					case 1: habla(context.getString(R.string.alarmadesactivada)); break;
					case 2: habla(context.getString(R.string.vozhedesactivadotualarma)); break;
					case 3: habla(context.getString(R.string.vozalarmadesactivadacorr)); break;
					case 4: habla(context.getString(R.string.vozhechodesactivada)); break;
					case 5: habla(context.getString(R.string.vozdesactivando)); break;
				}
				Collections.sort(MainActivity.arrayAlarmas);
				MainActivity.adapter.notifyDataSetChanged();
				MainActivity.salvaAlarmasEnDisco();
				MainActivity.actualizatxtProximaAlarma();
				return;
			}
		}                           
		MainActivity.mensajeToast.mensaje(context.getString(R.string.toastnosehaencontradola),  0,  2000,  "");
		habla(context.getString(R.string.ningunaesahora));
		return;
	}
	/**
	 * Re-enables only alarms whose estado is false, scheduling the main id with a delay from
	 * dameDiferencia; alarms already active are left as they are. An empty list gets a spoken and
	 * toasted "no alarms" reply instead.
	 */
	private void activaTodasLasAlarmas() throws ParseException{
		// Si no hay alarmas para activar
		if (MainActivity.arrayAlarmas.size() == 0) {
			habla(context.getString(R.string.voznohayalarmas));
			MainActivity.mensajeToast.mensaje(context.getString(R.string.toastnohayalarmas), 1, 2000, "");
		} else {
			for (int u = 0; u < MainActivity.arrayAlarmas.size(); u++) {
				if (MainActivity.arrayAlarmas.get(u).getEstado() == false) {
					MainActivity.arrayAlarmas.get(u).setEstado(true);
					// The snooze id is not scheduled here; only the main alarm is set.
					alarmaClaseVoz.setAlarma(
							context,
							this.dameDiferencia(MainActivity.arrayAlarmas.get(
									u).getTime()),
							MainActivity.arrayAlarmas.get(u).getUniqueID());
				}
			}
			MainActivity.mensajeToast.mensaje(context.getString(R.string.toastsehanactivadotodas), 1, 2000, "");
			habla(context.getString(R.string.alarmasactivadas));
			Collections.sort(MainActivity.arrayAlarmas);
			MainActivity.adapter.notifyDataSetChanged();
			MainActivity.salvaAlarmasEnDisco();
			MainActivity.actualizatxtProximaAlarma();
		}
	}
	/**
	 * Cancels main and snooze alarms and snooze notifications for each alarm while keeping it in
	 * the list; an empty list only produces the "nothing to disable" reply.
	 */
	private void desactivaTodasLasAlarmas() throws ParseException{
		if (MainActivity.arrayAlarmas.size() != 0) {
			for (int u = 0; u < MainActivity.arrayAlarmas.size(); u++) {
				// Alarms stay in the list and are only marked inactive, unlike eliminaTodasLasAlarmas.
				MainActivity.arrayAlarmas.get(u).setEstado(false);
				alarmaClaseVoz.cancelAlarma(context,
						MainActivity.arrayAlarmas.get(u).getUniqueID());
				alarmaClaseVoz
						.cancelAlarma(context, MainActivity.arrayAlarmas.get(u)
								.getUniqueIDPosponer());
				cancelaNotificacionPosponer(MainActivity.arrayAlarmas.get(u)
						.getUniqueIDPosponer());
			}
			MainActivity.mensajeToast.mensaje(context.getString(R.string.toastsehandesactivadotodas), 1, 2000, "");
			habla(context.getString(R.string.alarmasdesactivadas));
			Collections.sort(MainActivity.arrayAlarmas);
			MainActivity.adapter.notifyDataSetChanged();
			MainActivity.salvaAlarmasEnDisco();
			MainActivity.actualizatxtProximaAlarma();
		}else{
			habla(context.getString(R.string.voznohayparadesactivar));
			MainActivity.mensajeToast.mensaje(context.getString(R.string.toastnohayparadesactivar), 1, 2000, "");
		}
	}
	/**
	 * Speaks asynchronously: a new TextToSpeech engine is created on each call and the text is
	 * spoken from its onInit callback, after this method has returned. Below the SDK_INT check
	 * nothing is spoken.
	 */
	private void habla(final String s) {
		if (Build.VERSION.SDK_INT > 19) {
			convertToSpeech = new TextToSpeech(
					context.getApplicationContext(), new OnInitListener() {
						@TargetApi(Build.VERSION_CODES.LOLLIPOP)
						public void onInit(int status) {
							if (status != TextToSpeech.ERROR) {
								// Spanish uses the device default locale; any other language
								// setting uses Locale.US.
								if(MainActivity.idioma.equals("es"))
									convertToSpeech.setLanguage(Locale
										.getDefault());
								else
									convertToSpeech.setLanguage(Locale
											.US);
								convertToSpeech.setSpeechRate(0.9f);
								// This four-argument speak overload is the one marked for LOLLIPOP
								// by the annotation above.
								convertToSpeech.speak(s,
										TextToSpeech.QUEUE_FLUSH, null, null);
							}
						}
					});
		}
	}
	/**
	 * Cancels the main alarm, snooze alarm and snooze notification of each entry before clearing
	 * the list. The cancelling has to happen first, while the unique ids can still be read from
	 * the entries.
	 */
	private void eliminaTodasLasAlarmas() throws ParseException{
		if (MainActivity.arrayAlarmas.size() != 0) {
			for (int u = 0; u < MainActivity.arrayAlarmas.size(); u++) {
				MainActivity.arrayAlarmas.get(u).setEstado(false);
				alarmaClaseVoz.cancelAlarma(context, MainActivity.arrayAlarmas.get(u).getUniqueID());
				alarmaClaseVoz.cancelAlarma(context, MainActivity.arrayAlarmas.get(u).getUniqueIDPosponer());
				cancelaNotificacionPosponer(MainActivity.arrayAlarmas.get(u).getUniqueIDPosponer());				
			}
			MainActivity.arrayAlarmas.clear();
			MainActivity.mensajeToast.mensaje(context.getString(R.string.toastsehaneliminadotodas), 1, 2000, "");
			habla(context.getString(R.string.eliminadastodas));
			// Sorting the now-empty list has no effect; the refresh, save and next-alarm update
			// still run so the UI and disk reflect the cleared list.
			Collections.sort(MainActivity.arrayAlarmas);
			MainActivity.adapter.notifyDataSetChanged();
			MainActivity.salvaAlarmasEnDisco();
			MainActivity.actualizatxtProximaAlarma();
		}else{
			habla(context.getString(R.string.voznohayparaborrar));
			MainActivity.mensajeToast.mensaje(context.getString(R.string.toastnohayparaborrar), 1, 2000, "");
		}
	}
	/**
	 * Cancels the notification whose id equals the given snooze id.
	 */
	private void cancelaNotificacionPosponer(int uniqueIDPosponer) {
		NotificationManager nMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(uniqueIDPosponer);
	}
	/**
	 * Creates an alarm for hora that repeats on all seven days, with sound settings copied from
	 * MainActivity.preferenciasAlarma. It gives the alarm fresh main and snooze ids, adds it to
	 * the list and schedules it. The adapter refresh is delayed one second, while saving and the
	 * next-alarm update happen immediately.
	 */
	private void creaAlarmaVoz() throws ParseException {
		
		//Si ya había una alarma activa a esa hora, la eliminamos
		for (int p=0; p<MainActivity.arrayAlarmas.size(); p++){
            if(MainActivity.arrayAlarmas.get(p).getHora().equals(hora)){
            	alarmaClaseVoz.cancelAlarma(context, MainActivity.arrayAlarmas.get(p).getUniqueID());
            	alarmaClaseVoz.cancelAlarma(context, MainActivity.arrayAlarmas.get(p).getUniqueIDPosponer());
            	cancelaNotificacionPosponer(MainActivity.arrayAlarmas.get(p).getUniqueIDPosponer());
            	MainActivity.arrayAlarmas.remove(p);
            }
        }
		ArrayList<Songs> arraylistMusicaEncontrada=new ArrayList<Songs>();
			alarmaClaseVoz.setDespertar(MainActivity.preferenciasAlarma.getDespertar());
			alarmaClaseVoz.setTituloMusica(MainActivity.preferenciasAlarma.getTituloMusica());
			alarmaClaseVoz.setPathMusica(MainActivity.preferenciasAlarma.getPathMusica());
			
			alarmaClaseVoz.setRaw(MainActivity.preferenciasAlarma.getRaw());
			try{
				alarmaClaseVoz.setDia1(true);				
				alarmaClaseVoz.setDia2(true);				
				alarmaClaseVoz.setDia3(true);
				alarmaClaseVoz.setDia4(true);
				alarmaClaseVoz.setDia5(true);
				alarmaClaseVoz.setDia6(true);				
				alarmaClaseVoz.setDia7(true);
						
			}catch(Exception e){
				arraylistMusicaEncontrada.add(new Songs(0L,"Fluidly KingBeat","",R.raw.fluidly_1));
				//Creamos la parte de sonido 
				alarmaClaseVoz=new Alarmas("22:22", true, true, true, true, 
			    		true, true, true, true, arraylistMusicaEncontrada.get(1).getSongTitle(), arraylistMusicaEncontrada.get(1).getmPath(), arraylistMusicaEncontrada.get(1).getRaw());
				alarmaClaseVoz.setDespertar(3);
			}
			
		
        alarmaClaseVoz.setHora(hora);
        alarmaClaseVoz.setEstado(true);
		// SimpleDateFormat.parse reads the leading "HH:mm" and ignores the rest. "7:30" becomes
		// "7:30:00" and parses to 07:30 on 1 January 1970, local time. A failed parse leaves date
		// null.
		String h = hora + ":00";
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {
			date = sdf.parse(h);
		} catch (ParseException e1) {
		}
		alarmaClaseVoz.setTime(date);
		// Main and snooze ids are drawn separately, so cancelling one does not touch the other.
		alarmaClaseVoz.setUniqueID(dameUniqueID());
		alarmaClaseVoz.setUniqueIDPosponer(dameUniqueID());
        MainActivity.arrayAlarmas.add(alarmaClaseVoz);
        String horaTxt=hora;
		if(MainActivity.idioma.equals("en"))
			 horaTxt=dameHoraEnPm(hora);
        MainActivity.mensajeToast.mensaje(context.getString(R.string.toastnuevaalarmacreada)+" "+horaTxt, 1, 2000, "");
		Random r = new Random();
        // nextInt(6) gives 0..5, so ran is 1..6 and every case can be chosen.
        final int ran =  r.nextInt(6) + 1;
        switch(ran){
        	case 1: habla(context.getString(R.string.vozalarmaactivada)); break;
        	case 2: habla(context.getString(R.string.okteavisare)); break;
        	case 3: habla(context.getString(R.string.vozalarmacreadacorrectamente)); break;
        	case 4: habla(context.getString(R.string.vozhechoalarmacreada)); break;
        	case 5: habla(context.getString(R.string.vozcreadacorrectamente)); break;
        	case 6: habla(context.getString(R.string.voznotepreocupes)); break;
        }
        // The delay is computed from the stored epoch-day time, the same basis dameHoraActual
        // uses, so the two millisecond values are comparable.
        alarmaClaseVoz.setAlarma(context, this.dameDiferencia(alarmaClaseVoz.getTime()),alarmaClaseVoz.getUniqueID());
        Collections.sort(MainActivity.arrayAlarmas);
        // A one-element array lets the anonymous Runnable clear the Handler reference. new
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        final Handler[] htemp = new Handler[1];
		htemp[0] = new Handler();
		Runnable rTemp = new Runnable() {
			@Override
			public void run() {
				MainActivity.adapter.notifyDataSetChanged();			
				htemp[0] = null;					
			}
		}; htemp[0].postDelayed(rTemp, 1000);			        
		MainActivity.salvaAlarmasEnDisco();
		MainActivity.actualizatxtProximaAlarma();
	}
	
	private String dameHoraEnPm(String hora2) {
		// The AM/PM suffix comes from alarmaClaseVoz.isPM(), read right after the 12-hour
		// conversion call.
		String horaTxt=alarmaClaseVoz.dameHoraCompuestaEn12h(hora2);
		if(alarmaClaseVoz.isPM())
			horaTxt=horaTxt+" PM";
		else
			horaTxt=horaTxt+" AM";
		return horaTxt;
	}
	private Alarmas leePreferenciasAlarmaEnDisco() {
		return null;
	}
	/**
	 * Both times sit on 1 January 1970, so only the clock time counts. If the alarm time has
	 * passed today, one day of 86,400,000 ms is added. With now 22:00 and the alarm at 07:00, the
	 * delay is 07:00 + 24 h − 22:00 = 9 h = 32,400,000 ms. Equal times give 0. The result is also
	 * kept in diferencia.
	 */
	private long dameDiferencia(Date programada) throws ParseException {
		
    	long ahora = this.dameHoraActual().getTime();
		long horaProgramada = programada.getTime();
		//Si la hora ya ha pasado hoy, se programa para mañana
		if (ahora > horaProgramada) {
			horaProgramada += (24 * 60 * 60 * 1000);
		}
		diferencia = horaProgramada - ahora;
		return diferencia;
	}
	/**
	 * Builds "H:m:s" from the current clock without padding, e.g. "7:5:9". This parses under
	 * "HH:mm:ss" because parsing ignores the field widths, giving the current time of day on the
	 * epoch date, the same basis as the stored alarm times.
	 */
	private static Date dameHoraActual() throws ParseException {
		SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss");
		Calendar calendario=new GregorianCalendar();
		int mHour, mMinute, mSegundos;
		mHour=calendario.get(Calendar.HOUR_OF_DAY);		
		mMinute=calendario.get(Calendar.MINUTE);
		mSegundos=calendario.get(Calendar.SECOND);
		String horaActual=String.valueOf(mHour)+":"+String.valueOf(mMinute)+":"+String.valueOf(mSegundos);
		return dateFormat.parse(horaActual);
	}
	private int dameUniqueID(){
		UUID myuuid= UUID.randomUUID();
		// The cast keeps the low 32 bits of the UUID's most significant half, so the id can be
		// negative.
		int highbits = (int) myuuid.getMostSignificantBits();
		return highbits;
	}
	/**
	 * Comparison is exact and case-sensitive on whole words. break leaves only the inner loop, and
	 * todas is never set back to false.
	 */
	private void reconocePalabra(String texto){
		String[] separated = texto.split(" ");
		if (separated.length > 0) {
			for (int i = 0; i < palabras.length; i++) {
				for ( int l =0; l< separated.length; l++){
					if (separated[l].equals(palabras[i])){
						todas = true;
						break;
					}
				}
			}
		}
    }
	/**
	 * Each test uses indexOf on the whole text, so a command can match inside a longer word.
	 * Repeating the tests for every word does not change the result; the first hit in the order
	 * create, delete, disable, enable sets its flag and returns.
	 */
	private void reconoceComando(String texto){		
		int o = 0;
		String[] separated = texto.split(" ");
		if (separated.length > 0) {
			for (int i = 0; i < separated.length; i++) {
				for (o = 0; o < comandosCrear.length; o++) {
					if (texto.indexOf(comandosCrear[o]) >=0) {
						hayComando = true;
						crear = true;
						return;
					}
				}
				for (o = 0; o < comandosEliminar.length; o++) {
					if (texto.indexOf(comandosEliminar[o]) >= 0) {
						hayComando = true;
						borrar = true;
						return;
					}
				}
				for (o = 0; o < comandosDesactivar.length; o++) {
					if (texto.indexOf(comandosDesactivar[o]) >= 0) {
						hayComando = true;
						desactivar = true;
						return;
					}
				}
				for (o = 0; o < comandosActivar.length; o++) {
					if (texto.indexOf(comandosActivar[o]) >= 0) {
						hayComando = true;
						activar = true;
						return;
					}
				}
			}
		}
	}
    /**
     * Parses a time from the text. When a colon is present, the hour is read just before the first
     * ":" and the minutes just after it. Otherwise the first numeric word gives the hour, and a
     * series of phrase rules adjusts minutes and hour. The result goes to hora and hayTiempo.
     */
    private void reconoceHora(String texto2){

		String horaFinalEncontrada = "00";
		String minutosFinalesEncontrados = "00";
		//Primero se busca si queda bien con haber y separado separado por : ...
		if (texto2.contains(":")) {
			String[] separated = texto2.split(":");
			if (separated.length > 0) {
				try {
					// For "at 7:30 pm A", separated[0] is "at 7" and its last two characters are "
					// 7". With "7:30 A", separated[0] is just "7", the two-character substring
					// throws, and the catch takes the last single character.
					horaFinalEncontrada = separated[0].substring(separated[0]
							.length() - 2);
				} catch (Exception e) {
					horaFinalEncontrada = separated[0].substring(separated[0]
							.length() - 1);
				}
				if (horaFinalEncontrada.substring(0, 1).equals(" ")) {
					horaFinalEncontrada = horaFinalEncontrada.substring(1);
				}
				// Here "30 pm A" gives "30"; a single digit such as "5 A" gives "5", padded to
				// "05".
				minutosFinalesEncontrados = separated[1].substring(0,2).replace(" ", "");
				if(minutosFinalesEncontrados.length()<2){
					minutosFinalesEncontrados="0"+minutosFinalesEncontrados;
				}
				// Non-digit text in the hour, e.g. "ab:30", makes parseInt throw
				// NumberFormatException, which this method does not catch.
				if (Integer.parseInt(horaFinalEncontrada) < 0 || Integer.parseInt((horaFinalEncontrada) ) > 23) {
					hayTiempo = false;
					return;
				}
				//Si es por la tarde le sumamos 12 horas, como sin los dos puntos
				if ((texto2.contains("afternoon") || texto2.contains("p.m.") || texto2.contains("pm") || texto2.contains("de la tarde"))
						&& Integer.parseInt(horaFinalEncontrada) < 12) {
					// "at 7:30 pm" ends up as hora "19:30"; hours of 12 or more are left
					// unchanged.
					horaFinalEncontrada = String.valueOf(Integer.parseInt(horaFinalEncontrada) + 12);
				}
			}		
			hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			hayTiempo = true;
			return;
		}

		//Si no contiene : ya se sabe que no ha salido bien...
		if (!texto2.contains(":") && !hayTiempo) {		
			String[] splitTexto = texto2.split(" ");
			// Only the first numeric word decides. 0..23 sets the hour and stops, e.g. "7" from "a
			// las 7". A number outside that range stops with hayTiempo false. Non-numeric words
			// set hayTiempo false and the scan goes on.
			for (int u = 0; u < splitTexto.length; u++) {
				try {
					int horaTemp = Integer.parseInt(splitTexto[u]);
					if (horaTemp >= 0 && horaTemp <= 23) {
						hora = String.valueOf(horaTemp);
						horaFinalEncontrada = String.valueOf(Integer.parseInt(hora));
						minutosFinalesEncontrados = "00";
						hayTiempo = true;
						break;
					} else {
						hayTiempo = false;
						break;
					}
				} catch (Exception e) {
					hayTiempo = false;
				}
			}
			
			// These phrases give 0:00 even when no number was found.
			if (texto2.contains("doce de la noche") || texto2.contains("12 de la noche") 
					|| texto2.contains("a medianoche") || texto2.contains("medianoche") || texto2.contains("doce madrugada") 
					|| texto2.contains("12 de la madrugada") || texto2.contains("doce de la madrugada")) {
				minutosFinalesEncontrados = "00";
				horaFinalEncontrada = "0";
				hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
				hayTiempo = true;
			}
			
			//Si es por la noche le sumamos 12 horas
			if (texto2.contains("afternoon") || texto2.contains("p.m.") || texto2.contains("pm")) {
				// When no number was found, horaFinalEncontrada is still "00", so the parse cannot
				// fail here.
				if (Integer.parseInt(horaFinalEncontrada) < 12) {
					horaFinalEncontrada = String.valueOf(Integer.parseInt(horaFinalEncontrada) + 12);
				}
			}
			if (texto2.contains("de la tarde")
					&& Integer.parseInt(horaFinalEncontrada) < 12) {
				horaFinalEncontrada = String.valueOf(Integer.parseInt(horaFinalEncontrada) + 12);
			}

			// "7 y un minuto" returns early as "7:01", before the "y" rule could read a following
			// number; phrases with "menos" skip this rule.
			if (texto2.contains("un minuto") || texto2.contains("1 minuto") || texto2.contains("a minute")) {
				if (!(texto2.contains("menos"))) {
					int m = Integer.parseInt(minutosFinalesEncontrados) + 1;
					minutosFinalesEncontrados = "0" + String.valueOf(m);
					hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
					return;
				}
			}
			// A question for the assistant's name is answered by speech and leaves hayTiempo
			// false, so no alarm action runs for it.
			if (texto2.contains("como te llamas") || texto2.contains("cual es tu nombre") || texto2.contains("what's your name")
					|| texto2.contains("what your name") || texto2.contains("dime tu nombre") 
					|| texto2.contains("que nombre tienes") || texto2.contains("your name is")
					|| texto2.contains("como quieres que te llame")){
				minutosFinalesEncontrados = "00";
				horaFinalEncontrada = "0";
				hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
				hayTiempo = false;
				hayComando = true;
				hayPalabra = false;
				habla("alarm360, tu despertador");
				return;
			}
			//Ponemos quarter to
			if (texto2.contains("menoscuarto") || texto2.contains("quarter to")){
			   	minutosFinalesEncontrados=String.valueOf(45);
			   	int h=Integer.parseInt(horaFinalEncontrada)-1;
			   	if(h<0)
			   		h=23;
			   	horaFinalEncontrada=String.valueOf(h);
			   	hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			}
			// It must come before the "quarter past" test, because that text also contains
			// "quarter past"; this form adds 12 hours with no range check.
			if (texto2.contains("quarter past after")){
			   	minutosFinalesEncontrados=String.valueOf(15);
			   	horaFinalEncontrada=String.valueOf(Integer.parseInt(horaFinalEncontrada)+12);
			   	hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			   	return;
			}
			if (texto2.contains("quarter past")){
			   	minutosFinalesEncontrados=String.valueOf(15);
			   	hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			   	return;
			}
			if (texto2.contains("ten pass")){
			   	minutosFinalesEncontrados=String.valueOf(10);
			   	hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			   	return;
			}
			// "twenty to 8" becomes 7:40, and hour 0 wraps to 23.
			if (texto2.contains("twenty to")){
			   	minutosFinalesEncontrados=String.valueOf(40);
			   	int h=Integer.parseInt(horaFinalEncontrada)-1;
			   	if(h<0)
			   		h=23;
			   	horaFinalEncontrada=String.valueOf(h);
			   	hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			   	return;
			}
			if (texto2.contains("half past")){
			   	minutosFinalesEncontrados=String.valueOf(30);
			   	hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			   	return;
			}
			// Tested before the generic "y" rule so that "7 y media" gives 7:30 rather than
			// failing to read "media" as a number.
			if (texto2.contains("y media")){
			   	minutosFinalesEncontrados=String.valueOf(30);
			   	hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			   	return;
			}
			// contains("y") matches any letter y, so the loop then requires the standalone word
			// "y" followed by a number. "7 y 20" gives "7:20" and "7 y 5" gives "7:05". A
			// non-number after "y" breaks out and falls through to the later rules.
			if (texto2.contains("y")){
				String[]textoPorPalabras=texto2.split(" ");
				for (int p = 0; p < textoPorPalabras.length;p++){
					if (textoPorPalabras[p].equals("y")){
						int i=p+1;
					   	try{
					   		int minutosASumar=Integer.parseInt(textoPorPalabras[i]);
					   		if(minutosASumar<10){
					   			minutosFinalesEncontrados="0"+String.valueOf(minutosASumar);
					   		}else{
					   			minutosFinalesEncontrados=String.valueOf(minutosASumar);
					   		}
						   	hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
						   	return;
						}catch(Exception e){
							break;
						}
					}
				}
			}
			int minutos=0;
			// The number just before "minutos"/"minutes" becomes the minutes: "a las 7 20 minutos"
			// gives 7:20, values above 59 become 0, and a non-number gives 00. Skipped when
			// "menos" is present.
			if(texto2.contains("minutos") || texto2.contains("minutes")){
				
				minutosFinalesEncontrados=String.valueOf(0);
				if (!texto2.contains("menos")){
					String[]textoPorPalabras=texto2.split(" ");
					for (int p = 0; p < textoPorPalabras.length;p++){
						if (textoPorPalabras[p].equals("minutos") || textoPorPalabras[p].equals("minutes")){
							int i=p-1;
							try{
								minutos = Integer.parseInt(textoPorPalabras[i]);
								if(minutos>59){
								   			minutos=0;
								}
						   		minutosFinalesEncontrados=String.valueOf(Integer.parseInt(minutosFinalesEncontrados)+minutos);
						   		if (minutosFinalesEncontrados.length()<2){
						   			minutosFinalesEncontrados="0"+minutosFinalesEncontrados;
						   		}
							 	break;
							}catch(Exception e){
								minutos=0;
								minutosFinalesEncontrados=String.valueOf(Integer.parseInt(minutosFinalesEncontrados)+minutos);
								if (minutosFinalesEncontrados.length()<2){
						   			minutosFinalesEncontrados="0"+minutosFinalesEncontrados;
						   		}
								break;
							}							
						}
					}					
				}
			}
			// The number after "menos" is subtracted from the next hour. "8 menos 10" gives
			// minutes 50 and hour 7, so 7:50. "8 menos 55" gives 5, padded to "05". Hour 0 wraps
			// to 23, and 0 or a non-number leaves the time unchanged.
			if (texto2.contains("menos")){
				String[]textoPorPalabras=texto2.split(" ");
				for (int p = 0; p < textoPorPalabras.length;p++){
					if (textoPorPalabras[p].equals("menos")){
						int i=p+1; 
						minutos=0;
					   	try{
					   		minutos = Integer.parseInt(textoPorPalabras[i]);
							if(minutos>59){
							   	minutos=0;
							}
						}catch(Exception e){
							minutos=0;					   	
						}
						break;
					}
				}
				if (minutos>0){
					int m=60-minutos;
					if(m>9){
					   	minutosFinalesEncontrados= String.valueOf(m);
					   	if (Integer.parseInt(horaFinalEncontrada)==0){
					   		horaFinalEncontrada="23";
						}else{
						   	horaFinalEncontrada=String.valueOf(Integer.parseInt(horaFinalEncontrada)-1);
						}
					}else{
						minutosFinalesEncontrados= "0"+ String.valueOf(m);
					   	if (Integer.parseInt(horaFinalEncontrada)==0){
					   		horaFinalEncontrada="23";
					   	}else{
					   		horaFinalEncontrada=String.valueOf(Integer.parseInt(horaFinalEncontrada)-1);
					   	}
					}
				}
			}
			// Every rule in this path that does not return on its own ends here.
			hora = horaFinalEncontrada + ":" + minutosFinalesEncontrados;
			return;
		}
	}
	/**
	 * Alternative parser that writes hora and the minutos field directly. It uses the colon form,
	 * or the first numeric word as the hour with a number before a minute word as the minutes. For
	 * "7 y 20 minutos A", hora is 7, "20" precedes "minutos" and is not after "menos", so hora
	 * becomes "7:20".
	 */
	private void reconoceHora2(String texto2) {
		int horaFinalEncontrada=-1;
		String minutoEncontrado="00";
		int minutosFinalesEncontrados=0;
		if (texto2.indexOf(":") >= 0) {
			String[] separated = texto2.split(":");
			if (separated.length > 0) {
				try {
					hora = separated[0].substring(separated[0].length() - 2);
				} catch (Exception e) {
					hora = separated[0].substring(separated[0].length() - 1);
				}
				if (hora.substring(0, 1).equals(" ")) {
					hora = hora.substring(1);
				}
				minutos = separated[1].substring(0, 2);
				if (texto2.indexOf("afternoon") > 0
						|| texto2.indexOf("p.m.") > 0
						|| texto2.indexOf("pm") > 0) {
					if (Integer.parseInt(hora) < 12) {
						hora = String.valueOf(Integer.parseInt(hora) + 12);
						int h = Integer.parseInt(hora);
					}
				}
				horaFinalEncontrada=Integer.parseInt(hora);
				minutosFinalesEncontrados=Integer.parseInt(minutos);
				hora = hora+":"+minutos;				
			}
		} else {
			if (texto2.indexOf(":") < 0) {
				String[] hh;
				String delimiter = " ";
				hh = texto2.split(delimiter);
				for (int u = 0; u < hh.length; u++) {
					try {
						hora = String.valueOf(Integer.parseInt(hh[u]));
						horaFinalEncontrada=Integer.parseInt(hora);
						for (int k = 0; k < hh.length; k++) {
							if (hh[k].equals("minuto") || hh[k].equals("minutos") || hh[k].equals("minute") || hh[k].equals("minutes")) {
								minutoEncontrado = hh[k-1];
								// "un" and "a" before the minute word mean one minute, stored as
								// "01".
								if(minutoEncontrado.equals("un") || minutoEncontrado.equals("a")){
									minutoEncontrado = "01";
								}else{
									minutoEncontrado = hh[k - 1];
								}
								if (hh[k-1].length()<2){
									minutoEncontrado="0"+minutoEncontrado;
								}
								if (Integer.parseInt(minutoEncontrado) < 0) {
									int h = Integer.parseInt(hora);
									h--;
									if(h<0)
							            h=23;
									hora = String.valueOf(h);
									minutoEncontrado = String.valueOf(60-(Integer.parseInt(minutoEncontrado)*-1));
								} else if (hh[k - 2].equals("menos")) {
									int h = Integer.parseInt(hora);
									h--;
									if(h<0)
										    h=23;
									hora = String.valueOf(h);
									if(Integer.parseInt(minutoEncontrado)<59){
										minutoEncontrado="00";
									}
									minutoEncontrado = String.valueOf(60-Integer.parseInt(minutoEncontrado));
								} else {
									minutosFinalesEncontrados = Integer.parseInt(minutoEncontrado);
									if(minutosFinalesEncontrados>59 ||minutosFinalesEncontrados<0){
										habla(context.getString(R.string.voznoteheentendido));
										hayTiempo = false;
									}
								}
								break;
							} else {
								// The single word "menoscuarto" gives 45 minutes of the previous
								// hour, with 0 wrapping to 23.
								if (hh[k].equals("menoscuarto")) {
									int h = Integer.parseInt(hora);
									h--;
									if(h<0)
										    h=23;
									hora = String.valueOf(h);
									minutoEncontrado = String.valueOf(45);
									break;
								}
							}
						}
					} catch (Exception e) {
						// A non-numeric word, or any failure while scanning for minutes, moves on
						// to the next word as the hour candidate; the break below stops after the
						// first numeric word processed without error.
						continue;
					}
					break;
				}
				//Si es por la noche le sumamos 12 horas
				if (texto2.indexOf("afternoon") > 0 || texto2.indexOf("pm") > 0 || texto2.indexOf("p.m.") > 0) {
					if(Integer.parseInt(hora)<12){
						hora = String.valueOf(Integer.parseInt(hora)+12);
						horaFinalEncontrada=Integer.parseInt(hora);
					}
				}
				hora=hora+":"+ minutoEncontrado;
			} else {
				hayTiempo = false;
				hora = null;
			}
		}
		// The range check uses the integer hour and minutes. When no numeric hour was found,
		// horaFinalEncontrada stays −1 and the phrase is reported as not understood.
		if(horaFinalEncontrada<24 && horaFinalEncontrada>-1 && minutosFinalesEncontrados<60 && minutosFinalesEncontrados>-1){
			hayTiempo=true;
		}else{
			habla(context.getString(R.string.voznoteheentendido));
			hayTiempo=false;
		}
    }
	/**
	 * Listener callback for this class as a TextToSpeech.OnInitListener; habla passes its own
	 * anonymous listener, so its engines do not report here.
	 */
	public void onInit(int status) {

		// Datos del lenguaje no disponibles
		boolean faltanDatos = (status == TextToSpeech.LANG_MISSING_DATA);

		// Lenguaje no soportado
		boolean noSoportado = (status == TextToSpeech.LANG_NOT_SUPPORTED);

		if (faltanDatos | noSoportado)
			Toast.makeText(context, "ERROR LANG_MISSING_DATA | LANG_NOT_SUPPORTED", Toast.LENGTH_SHORT).show();

	}
}
