/*
 * Shows a full-screen wake-up screen that plays the ringing alarm, vibrates and shows a live clock
 * until the user shakes the phone to dismiss it, taps snooze, leaves the screen, or three minutes
 * pass. onCreate loads the alarm list from storage and picks the entry whose normal or snooze ID
 * matches the intent's "id". It then starts the clock, the vibration, the silent-start fade-in and
 * the timeout, each on its own Handler or Timer. Every exit path funnels through
 * paraTodosLosServicios, which cancels all of them, releases the player and finishes. The
 * "despertarActivo" preference and Receiver.activityVisible mark whether a ringing screen is
 * showing.
 */
package com.jaldavio.alarm360pro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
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

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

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

public class Despertar3 extends AppCompatActivity {
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Static, so the list read from disk is shared by every instance and keeps its last value if a
     * later read fails.
     */
    static List<Alarmas> arrayAlarmasReceiver;
    boolean despertarActivo;
    boolean vibracion = true;
    boolean algunBotonPulsado = false;
    /**
     * Current fade-in volume on the player's 0 to 1 scale, raised by fadeInStep and reset to zero
     * by the volume keys.
     */
    float volume = 0;
    int uuid;
    /**
     * 360000 ms is 6 minutes, the snooze delay the toast announces; tiempoFinNoAtendida's 180000
     * ms is the 3 minutes before an unanswered alarm gives up.
     */
    int tiempoParaPosponer = 360000;
    int tiempoFinNoAtendida = 180000;
    ImageView imgFondoDespertar2, imgFondoDespertar3, imgShake;
    Animation animaAceptar;
    Timer timer;
    float width, height;
    LinearLayout posponerDespertar2;
    TextView txtHoraDespertar2, txtPosponer;
    Context context = this;
    /**
     * Stays this blank default if no stored alarm matches uuid.
     */
    Alarmas alarmaSonandoClase = new Alarmas();
    int uuidPosponer;
    Handler hVibrate, hFin, hMov, handlerReloj;
    Runnable rFin, rVibrate, rMov, rReloj;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    Movimiento mov;
    RelativeLayout layoutNivelShake;
    float porcionShake;
    /**
     * Running total of shake counts; each unit raises the level bar by porcionShake pixels.
     */
    int contador;

    /**
     * The calls below run in this order because cargaAtributosAlarma scans the list that
     * leerAlarmasDeDisco fills, and the text and colour setup reads alarmaSonandoClase afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Para que no muestre la barra de título
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_despertar3);

        //Recogemos el id de la alarma por el Intent que hemos utilizado
        // para llamar a este activity desde el class Receiver.
        uuid = getIntent().getIntExtra("id", -1);
        // uuid defaults to -1 when the intent carries no "id". Marking the screen active in
        // preferences here lets the vibration loop's check pass later.
        setDespertarActivo(true);
        Receiver.activityVisible = true;
        //obtenemos el ancho y el alto del dispositivo

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        //para setear la fuente.
        String font_path = "fonts/roboto.ttf";
        Typeface TF = Typeface.createFromAsset(context.getAssets(), font_path);

        // The clock runnable is posted with zero delay, so its first tick runs after onCreate
        // returns, when txtHoraDespertar2 is already bound; it then overwrites the alarm hour set
        // below.
        actualizaReloj();
        leerAlarmasDeDisco();
        cargaAtributosAlarma();
        finalizaALos3Minutos();

        //relacionamos objetos.
                imgFondoDespertar2 = (ImageView) findViewById(R.id.imgFondoDespertar2);
                imgFondoDespertar3 = (ImageView) findViewById(R.id.imgFondoDespertar3);
        imgShake = (ImageView) findViewById(R.id.imgShake);
        // load the animation
        Animation animShake = AnimationUtils.loadAnimation(context,
                R.anim.rotateshake);
        animShake.setRepeatCount(Animation.INFINITE);
        animShake.setRepeatMode(Animation.REVERSE);
        imgShake.startAnimation(animShake);

        posponerDespertar2 = (LinearLayout) findViewById(R.id.posponerDespertar2);
        txtHoraDespertar2 = (TextView) findViewById(R.id.txtHoraDespertar2);
        txtHoraDespertar2.setText(alarmaSonandoClase.getHora());
        txtPosponer = (TextView) findViewById(R.id.txtPosponer);
        layoutNivelShake = (RelativeLayout) findViewById(R.id.layoutNivelShake);
            // Starts the shake level bar just below the bottom edge; shakes slide it upward.
            layoutNivelShake.setY(height);

            txtHoraDespertar2.setTypeface(TF);
            txtPosponer.setTypeface(TF);
            //obtenermos el color de la preferencias del usuarios.
            int colorPreferenciaUser = alarmaSonandoClase.dameColorPrefenciasUser();
            // MULTIPLY tints both background images with the user's colour.
            imgFondoDespertar2.getDrawable().setColorFilter(colorPreferenciaUser, PorterDuff.Mode.MULTIPLY);
            imgFondoDespertar3.getDrawable().setColorFilter(colorPreferenciaUser, PorterDuff.Mode.MULTIPLY);

        uuidPosponer = alarmaSonandoClase.getUniqueIDPosponer();

        // Each shake count moves the bar a twentieth of the screen height.
        porcionShake = height/20;
        contador = 0;

        //         ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake(int count) {
                contador = contador + count;
              // Example for a 1920 px screen: porcionShake is 96, 18 counts leave 192, which is
              // above 100, and 19 counts leave 96, so the alarm is accepted at the 19th count. The
              // bar animation below still starts after acceptance.
              if ((height - (porcionShake * contador)) <= 100){
                  aceptaAlarma();
              }
                layoutNivelShake.animate().y(height - (porcionShake * contador)).setDuration(1000).start();
            }
        });

        Window win = getWindow();
        // Lets the screen show over the lock screen, turn the display on and keep it on while
        // ringing.
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        funcionVibrar();

            try {
                reproduceMusica(alarmaSonandoClase);

            } catch (IOException e) {
                e.printStackTrace();
                // The fade-in never started; accept, snooze and the 3-minute end cancel this timer.
                timer = new Timer(true);
            }
        posponerDespertar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funcionPosponer();
            }
        });
        // onStart connects this client, so it has to exist by the end of onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        mov = new Movimiento(context);
        hMov = new Handler();
        // Reposts itself every 500 ms until paraTodosLosServicios removes the callback and stops
        // the sensor.
        rMov = new Runnable() {
            @Override
            public void run() {
                if (mov.hayMovimiento()){

                };
                hMov.postDelayed(this, 500);
            }
        };

        hMov.postDelayed(rMov, 0);

    }
    /**
     * ES LA FUNCION PARA FINALIZAR LA ALARMA SONANDO A LOS 3 MINUTOS
     * SI EL USUARIO NO LA HA PARADO
     */
    private void finalizaALos3Minutos() {

        // Runs once after tiempoFinNoAtendida. It posts the missed-alarm notification under the
        // snooze ID and then shuts everything down. It relies on timer having been set by
        // startFadeIn or by the catch block in onCreate.
        hFin = new Handler();
        rFin = new Runnable() {
            @Override
            public void run() {
                mandaNotificacionNoAtendida(alarmaSonandoClase.getHora(), alarmaSonandoClase.getUniqueIDPosponer());
                // CANCELAR timer.
                timer.cancel();
                timer.purge();

                paraTodosLosServicios();
                onStop();
            }
        };
        hFin.postDelayed(rFin, tiempoFinNoAtendida); // 3 minutos.
    }


    /**
     * Builds a notification titled with the alarm hour that opens MainActivity through a back
     * stack. notify uses posponerID, so it replaces any notification already posted under that ID,
     * such as a snooze notice.
     */
    private void mandaNotificacionNoAtendida(String hora, int posponerID) {


        long ahora = System.currentTimeMillis() + tiempoParaPosponer;
        Date resultdate = new Date(ahora);
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        String txtPosponer = sdf.format(resultdate);

        // modo de notificaciones
        //1º pasos

        Intent intent = new Intent(this, MainActivity.class);
        Intent actionIntent2 = new Intent(this, ReceiverCancelNoti.class);
        actionIntent2.putExtra("noti", posponerID);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
        taskStackBuilder.addNextIntent(intent);
        //el request code identifica la alarma
       PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(posponerID, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(this, posponerID, actionIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

        //crea la notificion
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
        nBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis());
        nBuilder.setContentTitle("Fluidly alarma " + hora);
        nBuilder.setContentText("Alarma no atendida.");
        nBuilder.setSmallIcon(R.drawable.iconoalarma2);
        nBuilder.setContentIntent(pendingIntent);
        Notification notification = nBuilder.build();

        // aqui pone la notificaiones
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(posponerID, notification);
        nBuilder.setAutoCancel(true);

    }

    /**
     * Ticks once per second on the main thread. Minutes are padded and hours are not, so 7:05
     * shows as "7:05" and 14:30 as "14:30".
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
                    txtHoraDespertar2.setText("" + hora + ":0" + minutos );
                }else{
                    txtHoraDespertar2.setText("" + hora + ":" + minutos );
                }
                handlerReloj.postDelayed(this, 1000);

            }
        };
        handlerReloj.postDelayed(rReloj, 0);
    }

    /**
     * Dismiss path reached by shaking: it removes the notification posted under the alarm's own
     * ID, then stops everything.
     */
    private void aceptaAlarma() {
        NotificationManager nMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // lleno dentro la unica id de la notificacion y la borrar de la lista de notificaciones.
            nMgr.cancel(uuid);
        //se destruye el layout.
        paraTodosLosServicios();
    }


    /**
     * Single teardown for every exit. The fade timer is cancelled before the player is released,
     * so a pending fade step does not call setVolume on a released player. The try block catches
     * the IllegalStateException that stop() can throw when the player never started. Clearing the
     * preference and vibracion ends the vibration loop even if a callback is already queued.
     */
    private void paraTodosLosServicios() {
        setDespertarActivo(false);
        // CANCELAR timer.
        timer.cancel();
        timer.purge();

        // para la cancion
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }catch (Exception e){
            e.printStackTrace();
        }

        // las vibraciones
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
     * A raw value of 99 selects the file at getPathMusica, which needs setDataSource and a
     * blocking prepare(). Any other value is a raw resource id: MediaPlayer.create returns an
     * already prepared player, and the field's initial player is released before it is replaced.
     * Volume is forced to 0 before start so the fade-in begins silent. An IOException from the
     * file path reaches onCreate.
     */
    private void reproduceMusica(Alarmas alarma) throws IOException {
        String filePath = alarma.getPathMusica();
        this.mediaPlayer.setVolume(0,0);
        if (!(alarma.getRaw() == 99)) {
            this.mediaPlayer.release();
            this.mediaPlayer = MediaPlayer.create(this, alarma.getRaw());
            mediaPlayer.setVolume(0, 0);
            this.mediaPlayer.setLooping(true);
        } else {
            this.mediaPlayer.setDataSource(filePath);
            this.mediaPlayer.prepare();
            this.mediaPlayer.setLooping(true);
        }
        mediaPlayer.setVolume(0,0);
        mediaPlayer.start();
        startFadeIn();
    }

    @SuppressWarnings("unchecked")
    private void leerAlarmasDeDisco() {
        // Reads the serialized alarm list from name.ser in the public Downloads directory through
        // Receiver.entradaAdmitida. Any failure is only logged, and arrayAlarmasReceiver keeps its
        // previous value.
        File archivo =
                new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "name.ser");
        try {
            ObjectInputStream input = Receiver.entradaAdmitida(archivo);
            //Se guarda la lista de alarmas leida
            arrayAlarmasReceiver = (ArrayList<Alarmas>) input.readObject();
            input.close();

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

    private GoogleApiClient client;

    /**
     * Describes this screen to the App Indexing API as a completed view action.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Receiver Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Connects the client built at the end of onCreate and starts indexing this screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    /**
     * Stops neither sound nor handlers; that cleanup happens only in paraTodosLosServicios.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Schedules a one-shot RTC_WAKEUP broadcast to Receiver diferencia ms from now, carrying uuid
     * under "id" and using uuid cast to int as the request code.
     */
    public void setAlarma(long diferencia, Context context, long uuid) {
        // lanza la alarma dentro de 'diferencia' milisegundos.
        AlarmManager manager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

        Intent i = new Intent(context, Receiver.class);
        //para poner informacion extra, en este caso pongo el la calve en la alarma.
        i.putExtra("id", uuid);
        // elprimer parametro es el numero de la alarma para que identificar la calve, el segundo parametro
        // es pasarle el Intent definido arriba de ir a la clase receiver, el terecer para ir al receiver o no
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) uuid, i, PendingIntent.FLAG_ONE_SHOT);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + diferencia, pi);
    }

    /**
     * Linear scan in which a later match overwrites an earlier one, so with duplicate IDs the last
     * entry wins. Matching either ID means a snoozed ring loads the same alarm. The list must
     * already have been read.
     */
    private void cargaAtributosAlarma() {
        for (int i=0; i < arrayAlarmasReceiver.size(); i++){
            if (arrayAlarmasReceiver.get(i).getUniqueID() == uuid || arrayAlarmasReceiver.get(i).getUniqueIDPosponer() == uuid){
                alarmaSonandoClase = arrayAlarmasReceiver.get(i);
            }
        }
    }

    /**
     * 35000 / 250 gives 140 steps, each adding 1/140, about 0.00714, so the volume climbs from
     * silence to full over roughly 35 s. The daemon Timer keeps the fade off the UI thread and
     * does not hold the process open. It is stored in the field so teardown can cancel it.
     */
    private void startFadeIn()
    {
        final int FADE_DURATION = 35000; //The duration of the fade
        //The amount of time between volume changes. The smaller this is, the smoother the fade
        final int FADE_INTERVAL = 250;
        int numberOfSteps = FADE_DURATION/FADE_INTERVAL; //Calculate the number of fade steps
        final float deltaVolume = 1 / (float)numberOfSteps;

        //Create a new Timer and Timer task to run the fading outside the main UI thread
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

        //Schedule the fade of the volume to occur periodically
        timer.schedule(timerTask,FADE_INTERVAL,FADE_INTERVAL);
    }

    /**
     * Applies the current volume before incrementing it, so the first tick sets 0. The timer stops
     * once the field reaches 1, which leaves the player at the previous step's value, about 0.993.
     */
    private void fadeInStep(float deltaVolume)
    {

        mediaPlayer.setVolume(volume, volume);
        volume += deltaVolume;
    }


    /**
     * Vibrates for 400 ms and reschedules every 1000 ms, with the first pulse 1 s after start. The
     * loop ends by not rescheduling once vibracion is false or the stored preference reads false,
     * and it re-reads the preference on every tick.
     */
    private void funcionVibrar(){
        final Vibrator vibrador = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
        hVibrate = new Handler();
        rVibrate = new Runnable() {
            @Override
            public void run() {
                if (vibracion && isDespertarActivo() == true) {

                    vibrador.vibrate(400); // vibra en intervalos de 1 segundo.
                    hVibrate.postDelayed(this, 1000);
                }
            }
        };
        hVibrate.postDelayed(rVibrate, 1000);
    }

    /**
     * Arms the snooze through alarmaSonandoClase under its snooze ID 6 minutes ahead, posts the
     * snooze notice under that same ID, then tears down.
     */
    public void funcionPosponer(){
        Toast.makeText(getApplicationContext(), "Sonará en 6 minutos ",
                Toast.LENGTH_LONG).show();
        alarmaSonandoClase.setAlarma(context, tiempoParaPosponer, uuidPosponer);
        //METODO PARA MANDAR LA NOTIFICACION.
        mandaNotificacion(alarmaSonandoClase.getHora(), alarmaSonandoClase.getUniqueIDPosponer());
        paraTodosLosServicios();
    }

    // Para detectar cuando se pulsa el botón posterior.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the key; false lets the system handle it.
        boolean eventConsumed=true;

        //Buttons
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            // Resets only the field. The player changes at the next fade tick, which restarts the
            // fade from silence, and does not change at all once the fade timer has stopped.
            volume = 0;
        }else if (keyCode == KeyEvent.KEYCODE_POWER) {
            // Set so that onUserLeaveHint does not snooze a second time.
            algunBotonPulsado = true;
            Receiver.activityVisible = false;
            funcionPosponer();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is not consumed, so the default handling applies.
            eventConsumed = false;
        }else if(keyCode == KeyEvent.KEYCODE_HOME) {
            Receiver.activityVisible = false;
            funcionPosponer();
            algunBotonPulsado = true;
        }else{
            eventConsumed=super.onKeyDown(keyCode, event);
        }

        return eventConsumed;
    }

    /**
     * Posts the snooze notice under posponerID. Its text names the snooze time, 6 minutes from now
     * in HH:mm, so a ring at 07:00 shows "07:06". It adds a "DESCARTAR" action that broadcasts to
     * ReceiverCancelNoti with the ID under "noti".
     */
    private void mandaNotificacion(String hora, int posponerID) {

        // para poner en el textView la hora a la que se pospone.
        long ahora = System.currentTimeMillis() + tiempoParaPosponer;
        Date resultdate = new Date(ahora);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String txtPosponer = sdf.format(resultdate);

        // modo de notificaciones
        //1º pasos

        Intent intent0 = new Intent(this, MainActivity.class);
        Intent actionIntent2 = new Intent(this, ReceiverCancelNoti.class);
        actionIntent2.putExtra("noti", posponerID);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
        taskStackBuilder.addNextIntent(intent0);
        //el request code identifica la alarma
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(posponerID, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(this, posponerID, actionIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

        //crea la notificion
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
        nBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis());
        nBuilder.setContentTitle("Fluidly alarma " + hora);
        nBuilder.setContentText("Se pospone hasta las " + txtPosponer);
        nBuilder.setSmallIcon(R.drawable.iconoalarma2);
        nBuilder.setContentIntent(pendingIntent);
        nBuilder.addAction(R.drawable.ic_action_name,"DESCARTAR", actionPendingIntent2);
        Notification notification = nBuilder.build();

        // aqui pone la notificaiones
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(posponerID, notification);
        nBuilder.setAutoCancel(true);
    }

    /**
     * The shake listener is registered only while the screen is in the foreground; onResume
     * registers it again at SENSOR_DELAY_UI.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mShakeDetector);
    }

    /**
     * Leaving the screen snoozes the alarm unless a power or home key press has already done so.
     */
    @Override
    protected void onUserLeaveHint() {
        if (algunBotonPulsado != true) {
            funcionPosponer();
            Receiver.activityVisible = false;
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Reads the stored preference rather than the field, so a value written through the same
     * preferences is seen on the next vibration tick; it also refreshes the field.
     */
    private boolean isDespertarActivo() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        despertarActivo = preferences.getBoolean("despertarActivo", false);
        return despertarActivo;
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so the
     * next isDespertarActivo read already sees the new value.
     */
    private void setDespertarActivo(boolean despertarActivo){
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean("despertarActivo", despertarActivo);
        e.apply();
        this.despertarActivo = despertarActivo;
    }
}
