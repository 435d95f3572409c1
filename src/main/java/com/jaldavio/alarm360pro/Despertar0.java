/*
 * Runs the full-screen alarm screen that appears over the lock screen. It reads the serialized
 * alarm list from the Downloads folder and picks the alarm whose id or snooze id matches the
 * launching intent's "id" extra. It then tints the background with that alarm's colour, plays its
 * sound looping with a 35-second volume fade-in, vibrates every second and polls a motion sensor
 * that restarts the fade. A pinch-in accepts the alarm. The snooze button, power, home or leaving
 * the screen schedules it again in 6 minutes. After 3 minutes without an answer it posts an
 * unattended notification. Each of these outcomes ends in paraTodosLosServicios, which stops every
 * timer, handler, sensor and the player, then finishes the activity.
 */
package com.jaldavio.alarm360pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Despertar0 extends AppCompatActivity {
	
	/**
	 * uuid comes from the intent extra and is the notification id cancelled on accept;
	 * uuidPosponer is copied from the matched alarm's snooze id.
	 */
	int uuid, uuidPosponer;
	RelativeLayout aceptarDespertar1;
	LinearLayout posponerDespertar1;
	TextView txtHoraDespertar1;
	TextView txtPellizcaParaCancelar;
	TextView txtPosponer1;
	ImageView imgefecto2Despertar1, imgFondoDespertar1;
	ScaleGestureDetector scaleGestureDetector;
	/**
	 * Second gate for the vibration loop besides the stored preference; cleared on shutdown.
	 */
	boolean vibracion = true;
	/**
	 * Finger span recorded at the start of a pinch; 0 means no start point has been recorded yet.
	 */
	float puntoInicial = 0;
	/**
	 * Set when a key already triggered a snooze, so onUserLeaveHint does not snooze a second time.
	 */
	boolean algunBotonPulsado = false;
	/**
	 * Current fade-in volume, 0 to 1, shared by the timer thread, the motion poll and the volume
	 * keys.
	 */
	float volume = 0;
	Movimiento mov;
	/**
	 * Static, so the list read from disk is shared across instances of this screen.
	 */
	static List<Alarmas> arrayAlarmasReceiver;
	/**
	 * 1000 * 60 * 6 = 360000 ms, used both to reschedule the alarm and for the time shown in the
	 * snooze notification.
	 */
	int tiempoParaPosponer = 1000 * 60 * 6;
	/**
	 * 1000 * 60 * 3 = 180000 ms until the screen gives up and reports the alarm as unattended.
	 */
	int tiempoFinNoAtendida = 1000 * 60 * 3;
	/**
	 * Replaced on every startFadeIn; every stop path cancels it, so it must be non-null before any
	 * of them runs.
	 */
	Timer timer;
	Context context = this;
	Alarmas alarmaSonandoClase = new Alarmas();
	MediaPlayer mediaPlayer = new MediaPlayer();
	Handler hVibrate, hFin, hMov, handlerReloj;
	Runnable rVibrate, rFin, rMov, rReloj;
	/**
	 * Cached copy of the "despertarActivo" preference.
	 */
	boolean despertarActivo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Quitamos el titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Ocultamos la nueva barra de Actionbar
		getSupportActionBar().hide();
		
		// Quitamos la barra superior
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		String fontPath = "fonts/roboto.ttf";
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
		
		// The active flag is written before the vibration loop starts, because that loop reads it
		// back on every tick.
		setDespertarActivo(true);
		
		// Static flag on Receiver telling it this screen is showing; cleared on every stop or
		// snooze path.
		Receiver.activityVisible = true;
		
		//Aplicamos el xml
		setContentView(R.layout.activity_despertar1);
		
		// Defaults to -1; if no stored alarm has that id, alarmaSonandoClase stays the empty
		// Alarmas created in the field initializer.
		uuid = getIntent().getIntExtra("id", -1);

		aceptarDespertar1 = (RelativeLayout) findViewById(R.id.aceptarDespertar1);
		posponerDespertar1 = (LinearLayout) findViewById(R.id.posponerDespertar1);
		txtHoraDespertar1 = (TextView) findViewById(R.id.txtHoraDespertar1);
		txtPellizcaParaCancelar = (TextView) findViewById(R.id.txtPellizcaParaCancelar);
		txtPosponer1 = (TextView) findViewById(R.id.txtPosponer1);
		imgefecto2Despertar1 = (ImageView) findViewById(R.id.imgefecto2Despertar1);
		imgFondoDespertar1 = (ImageView) findViewById(R.id.imgFondoDespertar1);
		
		txtHoraDespertar1.setTypeface(tf);
		txtPellizcaParaCancelar.setTypeface(tf);
		txtPosponer1.setTypeface(tf);
		
		animaEfectosFondo();
		actualizaReloj();
		// Must run before cargaAtributosAlarma, which searches the static list this call fills.
		leerAlarmasDeDisco();
		cargaAtributosAlarma();
		// Started only after the alarm is loaded, since the timeout notification uses its hour and
		// snooze id.
		finalizaALos3Minutos();
		
		//Asignamos el ID para cancelarNoti
		uuidPosponer = alarmaSonandoClase.getUniqueIDPosponer();
		
		// The user's colour is applied with MULTIPLY, so white areas of both drawables take the
		// colour and dark areas stay dark.
		int colorPreferenciaUser = alarmaSonandoClase.dameColorPrefenciasUser();
		//FONDO COLOR USUARIO
		imgFondoDespertar1.getDrawable().setColorFilter(colorPreferenciaUser, PorterDuff.Mode.MULTIPLY);
		imgefecto2Despertar1.getDrawable().setColorFilter(colorPreferenciaUser, PorterDuff.Mode.MULTIPLY);

		scaleGestureDetector = new ScaleGestureDetector(this, new simpleOnScaleGestureListener());
		
		// To show activity on lock screen, please check more WindowManager.LayoutParams flag in API.
		// ex: FLAG_SHOW_WHEN_LOCKED, FLAG_DISMISS_KEYGUARD, FLAG_KEEP_SCREEN_ON, ...
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The first vibration happens one second after this call.
		funcionVibrar();
		
		try {
			// Creates and schedules the fade timer on success, which the motion poll and every
			// stop path rely on.
			reproduceMusica(alarmaSonandoClase);
		} catch (IOException e) {
			e.printStackTrace();
			// The fade-in never started; accept, snooze and the 3-minute end cancel this timer.
			timer = new Timer(true);
		}

		posponerDespertar1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Mandamos a posponer la función posponer
				funcionPosponer();
				
			}

		});
		
		
		// Checks for motion every 500 ms. When motion is found, the running fade is cancelled and
		// a new one starts from volume 0, so the sound drops and climbs again over 35 seconds.
		mov = new Movimiento(context);
		hMov = new Handler();
		rMov = new Runnable() {

			@Override
			public void run() {
				if(mov.hayMovimiento()){
					timer.cancel();
					timer.purge();
					volume = 0;
					startFadeIn();
					Toast.makeText(context, "movimiento", Toast.LENGTH_SHORT).show();
				}
				hMov.postDelayed(this, 500);
			}
		
		};
		
		// A delay of 0 runs the first check on the next pass of the main thread's message queue.
		hMov.postDelayed(rMov, 0);
		
	}	
	
	private void finalizaALos3Minutos() {

		
		hFin = new Handler();
		rFin = new Runnable() {
				
			@Override
			public void run() {
					
				// The fade is stopped before the notification so the volume stops rising while the
				// screen shuts down.
				timer.cancel();
				timer.purge();
				mandaNotificacionNoAtendida(alarmaSonandoClase.getHora(), alarmaSonandoClase.getUniqueIDPosponer());
				paraTodosLosServicios();
				
			}
		
		};
		
		hFin.postDelayed(rFin, tiempoFinNoAtendida);
		
	}

	/**
	 * Every touch is sent to the pinch detector and reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		scaleGestureDetector.onTouchEvent(event);
	
		return true;

	}

	/**
	 * Refreshes the clock text once a second with unpadded hours and two-digit minutes; for
	 * example, 7 hours and 5 minutes gives "7:05" and 14:30 gives "14:30".
	 */
	private void actualizaReloj() {
		
		handlerReloj = new Handler();
		
		rReloj = new Runnable() {
			
			@Override
			public void run() {
				
				Calendar calendario = Calendar.getInstance();
				int hora = calendario.get(Calendar.HOUR_OF_DAY);
				int minutos = calendario.get(Calendar.MINUTE);
				int segundos = calendario.get(Calendar.SECOND);
				if (minutos < 10){
					txtHoraDespertar1.setText(hora + ":0" + minutos);
				} else {
					txtHoraDespertar1.setText(hora + ":" + minutos);
				}
				
				handlerReloj.postDelayed(this, 1000);
				
			}
		
		};
		
		handlerReloj.postDelayed(rReloj, 0);
		
	}

	/**
	 * Removes the notification posted under the launching id, then shuts everything down.
	 */
	private void aceptaAlarma(){
		
		NotificationManager nMgr = (NotificationManager)  context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(uuid);	
		paraTodosLosServicios();
		
	}

	/**
	 * The preference is cleared first so a pending vibration tick sees it and stops rescheduling.
	 * The player calls are wrapped so a failure there does not skip the handler, sensor and finish
	 * steps after it.
	 */
	private void paraTodosLosServicios(){
		
		setDespertarActivo(false);
		timer.cancel();
		timer.purge();
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		} catch(Exception e) {
			e.printStackTrace();
		}
		hVibrate.removeCallbacks(rVibrate);
		Receiver.activityVisible = false;
		hFin.removeCallbacks(rFin);
		hMov.removeCallbacks(rMov);
		handlerReloj.removeCallbacks(rReloj);
		mov.pararSensor();
		vibracion = false;
		finish();
		
	}
	
	/**
	 * Any raw value other than 99 is treated as a bundled resource id and gets a new player from
	 * MediaPlayer.create. A value of 99 plays the file at getPathMusica through the existing
	 * player. Volume is zeroed again before start so playback always begins silent and only the
	 * fade raises it.
	 */
	private void reproduceMusica(Alarmas alarma) throws IOException {
		
		String filePath;
		filePath = alarma.getPathMusica();
		
		mediaPlayer.setVolume(0, 0);

		if (alarma.getRaw() != 99) {
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(this, alarma.getRaw());
			mediaPlayer.setVolume(0, 0);
			mediaPlayer.setLooping(true);
		} else {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
		}
		mediaPlayer.setVolume(0, 0);
		mediaPlayer.start();
		startFadeIn();
		
	}

	/**
	 * Opens name.ser in the public Downloads directory through Receiver.entradaAdmitida. Any read
	 * or class error is printed and leaves arrayAlarmasReceiver unchanged.
	 */
	@SuppressWarnings("unchecked")
	private void leerAlarmasDeDisco(){
		
		File archivo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "name.ser");
		ObjectInputStream input;
		try {
			input = Receiver.entradaAdmitida(archivo);
			ArrayList<Alarmas> alarmas;
			alarmas = (ArrayList<Alarmas>) input.readObject();
			input.close();
			arrayAlarmasReceiver = alarmas;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches either the normal id or the snooze id, so an alarm firing again after a snooze finds
	 * the same entry. If several entries match, the last one in the list wins.
	 */
	private void cargaAtributosAlarma(){
		
		for(int i = 0; i < arrayAlarmasReceiver.size(); i++){
			if(arrayAlarmasReceiver.get(i).getUniqueID() == uuid || arrayAlarmasReceiver.get(i).getUniqueIDPosponer() == uuid){
				alarmaSonandoClase = arrayAlarmasReceiver.get(i);
			}
		}
	}
	
	private void animaEfectosFondo(){
		
		//efecto2
		Animation animacionEfecto2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alphaefecto2);
		imgefecto2Despertar1.startAnimation(animacionEfecto2);
	
	}
	
	/**
	 * 35000 / 250 = 140 steps, so each step adds 1/140 ≈ 0.00714. The daemon timer's first step
	 * runs after 250 ms and the timer cancels itself once volume reaches 1.
	 */
	private void startFadeIn(){
		final int FADE_DURATION = 35000; //35 seconds
		final int UPDATE_INTERVAL = 250;
		final int numberOfSteps = FADE_DURATION/UPDATE_INTERVAL;
		final float deltaVolume =  1/(float)numberOfSteps;
		

		timer = new Timer(true);
		TimerTask timerTask = new TimerTask()
		{
		    @Override
		    public void run()
		    {
		        fadeInStep(deltaVolume);               
		        //Cancel and Purge the Timer if the desired volume has been reached
		    	    
		    if(volume >= 1f){
		            timer.cancel();
		            timer.purge();
		        }
		    }
		};

		timer.schedule(timerTask, UPDATE_INTERVAL, UPDATE_INTERVAL);
		
	}

	/**
	 * Applies the current value before adding the step, so the player always trails volume by one
	 * step; setVolume is called from the timer's thread.
	 */
	private void fadeInStep(float deltaVolume){
		
		mediaPlayer.setVolume(volume , volume); 

		volume += deltaVolume;
		
	}

	/**
	 * Vibrates for 400 ms once per second. When either vibracion or the stored flag is false, the
	 * runnable stops posting itself and the loop ends.
	 */
	private void funcionVibrar(){
		
		final long millisegundos = 400;
		final Vibrator vibrador = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		hVibrate = new Handler();
		rVibrate = new Runnable() {

			@Override
			public void run() {
				if((vibracion) && (isDespertarActivo())){
					vibrador.vibrate(millisegundos);
					hVibrate.postDelayed(this, 1000);
				}
			}
		
		};
		
		hVibrate.postDelayed(rVibrate, 1000);
		
	}
	
	/**
	 * Posts the snooze notification first, then reschedules the alarm 6 minutes out under its
	 * snooze id, then stops sound, vibration and the screen.
	 */
	public void funcionPosponer(){

			Toast.makeText(getApplicationContext(),"Sonará en 6 minutos ", Toast.LENGTH_LONG ).show();
			
			mandaNotificacion(alarmaSonandoClase.getHora(), alarmaSonandoClase.getUniqueIDPosponer());
			alarmaSonandoClase.setAlarma(context, tiempoParaPosponer, alarmaSonandoClase.getUniqueIDPosponer());
			paraTodosLosServicios();
		
	}
	
	/**
	 * The shown time is now plus 6 minutes in HH:mm; for example, a snooze at 07:58 shows "08:04".
	 * Both pending intents and the notification use posponerID with FLAG_UPDATE_CURRENT, so a
	 * repeated snooze of the same alarm replaces the earlier notification. The DESCARTAR action
	 * broadcasts to ReceiverCancelNoti with the id in "noti".
	 */
	private void mandaNotificacion(String hora, int posponerID){

		long myTime = System.currentTimeMillis() + tiempoParaPosponer;
		Date finTime = new Date(myTime);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String txtPosponer = sdf.format(finTime);
		
		//Intent para abrir la app
		Intent intentActividad = new Intent(this , MainActivity.class);
		
		//Intent de la acción que se realizaría al pulsar el botón
		Intent intentAccion = new Intent(this , ReceiverCancelNoti.class);
		intentAccion.putExtra("noti", posponerID);
		
		// Using TaskStackBuilder will save the fact that your intent was launched by the notification,
        // so that pressing back on your MainActivity will take you to the home screen
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
        taskStackBuilder.addNextIntent(intentActividad);
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(posponerID, PendingIntent.FLAG_UPDATE_CURRENT);
        
        //Pendiente de la acción que se realizaría al pulsar el botón 
        PendingIntent pendingAccion = 
                PendingIntent.getBroadcast(this, posponerID, intentAccion,
                        PendingIntent.FLAG_UPDATE_CURRENT);

    	//construimos la notificacion
       NotificationCompat.Builder nBuilder;
       nBuilder = new NotificationCompat.Builder(this);
       nBuilder.setAutoCancel(true)
    	   .setWhen(System.currentTimeMillis());
       nBuilder.setContentTitle("Fluidly " + "alarma " + hora);
       nBuilder.setContentText("Se pospone hasta las " + txtPosponer);
       nBuilder.setSmallIcon(R.drawable.iconoalarma2);
       nBuilder.setContentIntent(pendingIntent);
       nBuilder.addAction(R.drawable.ic_action_name, "DESCARTAR", pendingAccion);
       
       //le asignamos un id y la activamos
       Notification notification = nBuilder.build();
       NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
       nm.notify(posponerID, notification);
       
       //Con esto la noti cuando pulsas en ella desaparece.
       nBuilder.setAutoCancel(true);
		
	}

	/**
	 * Posted under the same snooze id, so it replaces any snooze notification of this alarm; it
	 * opens MainActivity and has no action button.
	 */
	private void mandaNotificacionNoAtendida(String hora, int posponerID){

		long myTime = System.currentTimeMillis() + tiempoParaPosponer;
		Date finTime = new Date(myTime);
		SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
		String time = sdf.format(finTime);
		
		//Intent para abrir la app
		Intent intent = new Intent(this , MainActivity.class);
		
		//Intent de la acción que se realizaría al pulsar el botón
		Intent intentAccion = new Intent(this , ReceiverCancelNoti.class);
		intentAccion.putExtra("noti", posponerID);
		
		// Using TaskStackBuilder will save the fact that your intent was launched by the notification,
        // so that pressing back on your MainActivity will take you to the home screen
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
        taskStackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(posponerID, PendingIntent.FLAG_UPDATE_CURRENT);
        
        //Pendiente de la acción que se realizaría al pulsar el botón 
        PendingIntent pendingAccion = 
                PendingIntent.getBroadcast(this, posponerID, intentAccion,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        
    	//construimos la notificacion
       NotificationCompat.Builder nBuilder;
       nBuilder = new NotificationCompat.Builder(this);
       nBuilder.setAutoCancel(true)
    	   .setWhen(System.currentTimeMillis());
       nBuilder.setContentTitle("Fluidly " + "alarma " + hora);
       nBuilder.setContentText("Alarma no atendida.");
       nBuilder.setSmallIcon(R.drawable.iconoalarma2);
       nBuilder.setContentIntent(pendingIntent);
    
       
       //le asignamos un id y la activamos
       Notification notification = nBuilder.build();
       NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
       nm.notify(posponerID, notification);
       
       //Con esto la noti cuando pulsas en ella desaparece.
       nBuilder.setAutoCancel(true);
		
	}

	
	/**
	 * Volume keys reset the fade to silence, while power and home snooze and set algunBotonPulsado
	 * so onUserLeaveHint does not snooze again. Back is swallowed without calling the superclass;
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean outEventKey = true;
		
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
	        volume = 0;
	    } else if (keyCode == KeyEvent.KEYCODE_POWER) {
	    	algunBotonPulsado = true;
	    	funcionPosponer();
	    	Receiver.activityVisible = false;
	    } else if(keyCode == KeyEvent.KEYCODE_BACK){
	    	outEventKey = false;
	    } else if(keyCode == KeyEvent.KEYCODE_HOME){
	    	funcionPosponer();
	    	algunBotonPulsado = true;
	    	Receiver.activityVisible = false;
	    } else {
	    	outEventKey = super.onKeyDown(keyCode, event);
	    }
	    return outEventKey;
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * Leaving the screen, for example by pressing home, counts as a snooze unless a key already
	 * did it.
	 */
	@Override
	protected void onUserLeaveHint() {
	    
		if(algunBotonPulsado){
			
		} else {
			funcionPosponer();
			Receiver.activityVisible = false;
		}
	    super.onUserLeaveHint();
	}

	/**
	 * Detects an inward pinch. The span at the first scale event is the start point; if the
	 * fingers spread past it, the start point resets to the new span. When the span has shrunk by
	 * more than 200 pixels from the start, the alarm is accepted; for example, a start of 600 and
	 * a previous span of 390 gives 210 and accepts.
	 */
	public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

		@Override
		public boolean onScale (ScaleGestureDetector detector){
		
			if((puntoInicial - detector.getPreviousSpan()) < 0){
				puntoInicial = 0;
			}
	
			if(puntoInicial == 0){
				puntoInicial = detector.getPreviousSpan();
			}
		
			if((puntoInicial - detector.getPreviousSpan()) > 200){
				aceptaAlarma();
			}
		
			return true;
		
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector){
			puntoInicial = 0;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector){
			return true;
		}

	}

	/**
	 * Reads the shared preference each time, defaulting to false when it was never written, and
	 * refreshes the cached field.
	 */
	private boolean isDespertarActivo(){
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		despertarActivo = preferences.getBoolean("despertarActivo", false);
		return despertarActivo;
	
	}

	/**
	 * apply() writes the preference asynchronously, and the field is updated at once so this
	 * instance sees the new value.
	 */
	private void setDespertarActivo(boolean despertarActivo){
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("despertarActivo", despertarActivo);
		editor.apply();
		this.despertarActivo = despertarActivo;
	
	}

}
