/*
 * Shows the full-screen wake-up screen for a ringing alarm and runs it until the user accepts,
 * snoozes or ignores it. onCreate loads the saved alarm list, picks the alarm matching the launch
 * extra "id", then starts the clock, a three-minute give-up timer, vibration, looping sound with a
 * 35-second fade-in, and a sensor poll that restarts the fade on movement. Dragging the button
 * down accepts; the snooze area, some keys or leaving the screen snooze for six minutes with a
 * notification. Every exit goes through paraTodosLosServicios, which stops all of these and
 * finishes; the "despertarActivo" preference marks the ringing state.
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
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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
import android.view.MotionEvent;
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

public class Despertar1 extends AppCompatActivity {
    /**
     * Static, so the list read from disk stays set across instances of this activity;
     * cargaAtributosAlarma needs it to be non-null before it runs.
     */
    static List<Alarmas> arrayAlarmasReceiver;
    /**
     * Each handler is paired with the runnable of the same suffix on the next line, and
     * paraTodosLosServicios removes every pair so none keeps reposting after finish.
     */
    Handler hFin, hVibrate, hMov, handlerReloj;
    Runnable rFin, rVibrate, rMov, rReloj;
    TextView txtHoraDespertar2, txtPosponer;
    ImageView aceptarDespertar2, imgFondoDespertar2;
    LinearLayout posponerDespertar2;
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Replaced each time startFadeIn runs, so cancelling it only stops the fade that is currently
     * in progress.
     */
    Timer timer;
    float width;
    float height;
    float dx = 0, dy = 0, x = 0, y = 0;
    boolean vibracion = true;
    int uuid, uuidPosponer;
    /**
     * Set by the power and home key branches so onUserLeaveHint does not snooze a second time
     * after a key already did.
     */
    boolean algunBotonPulsado = false;
    /**
     * Current fade level, shared by the fade timer thread, the movement poll and the volume keys;
     * a value of 0 makes the next fade step play from silence.
     */
    float volume = 0;
    Animation animaAceptar;
    /**
     * Snooze delay in milliseconds: 360000 / 60000 = 6 minutes, matching the toast text and the
     * time shown in the snooze notification.
     */
    int tiempoParaPosponer = 360000;
    /**
     * Give-up delay in milliseconds: 180000 / 60000 = 3 minutes before the alarm is treated as
     * unanswered.
     */
    int tiempoFinNoAtendida = 180000;
    Context context = this;
    boolean despertarActivo;
    Movimiento mov;
    RelativeLayout layoutRojoDespertar2;
    /**
     * Default instance stays in use when no loaded alarm matches the launch id.
     */
    Alarmas alarmaSonandoClase = new Alarmas();
    PointF DownPT = new PointF(); // Record Mouse Position When Pressed
    PointF StartPT = new PointF(); // Record Start Position of 'img'
    float origX, finalX;
    /**
     * Y position the accept button springs back to when the finger is lifted.
     */
    float posOriginal = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_despertar2);
        // Marked true before vibration starts, because the vibration runnable stops as soon as
        // this preference reads false.
        setDespertarActivo(true);
        // -1 is the fallback when the launching intent carries no "id" extra.
        uuid = getIntent().getIntExtra("id", -1);
        // Flag read elsewhere in the app; every exit path here sets it back to false.
        Receiver.activityVisible = true;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        String font_path = "fonts/roboto.ttf";
        //Asignar Tipo de letra
        Typeface TF = Typeface.createFromAsset(context.getAssets(), font_path);
        // The first tick is posted, not run now, so it executes after onCreate returns, by which
        // time txtHoraDespertar2 has been assigned below.
        actualizaReloj();
        // The list must be read before cargaAtributosAlarma, which searches it for the alarm being
        // rung.
        leerAlarmasDeDisco();
        cargaAtributosAlarma();
        finalizaALos3Minutos();
        aceptarDespertar2 = (ImageView) findViewById(R.id.aceptarDespertar2);
        imgFondoDespertar2 = (ImageView) findViewById(R.id.imgFondoDespertar2);
        posponerDespertar2 = (LinearLayout) findViewById(R.id.posponerDespertar2);
        layoutRojoDespertar2 = (RelativeLayout) findViewById(R.id.layoutRojoDespertar2);
        txtHoraDespertar2 = (TextView) findViewById(R.id.txtHoraDespertar2);
        // Shows the alarm's hour at first; the clock runnable overwrites it on its first tick.
        txtHoraDespertar2.setText(alarmaSonandoClase.getHora());
        txtPosponer = (TextView) findViewById(R.id.txtPosponer);
        txtHoraDespertar2.setTypeface(TF);
        txtPosponer.setTypeface(TF);

        //Asigna Preferencia de Color
        int colorPreferenciaUser = alarmaSonandoClase.dameColorPrefenciasUser();
        aceptarDespertar2.getDrawable().setColorFilter(colorPreferenciaUser, PorterDuff.Mode.MULTIPLY);
        imgFondoDespertar2.getDrawable().setColorFilter(colorPreferenciaUser, PorterDuff.Mode.MULTIPLY);
        // Kept for snoozing: the follow-up alarm and its notifications use this id, not the launch
        // id.
        uuidPosponer = alarmaSonandoClase.getUniqueIDPosponer();
        animaAceptar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_posponer2);
        // REVERSE with INFINITE repeat makes the button pulse back and forth until it is touched.
        animaAceptar.setRepeatMode(Animation.REVERSE);
        animaAceptar.setRepeatCount(Animation.INFINITE);
        aceptarDespertar2.startAnimation(animaAceptar);

        //FLAG QUE PERMITE LANZAR LA ACTIVIDAD MIENTRAS EL TELEFONO ESTA BLOQUEADO!! IMPORTANTE
        Window win = getWindow();
        // Lets the screen appear over the lock screen and wakes the display, so the alarm is
        // visible without unlocking.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        funcionVibrar();

        try {
            reproduceMusica(alarmaSonandoClase);
        } catch (IOException e) {
            e.printStackTrace();
            // The fade-in never started; accept, snooze and the 3-minute end cancel this timer.
            timer = new Timer(true);
        }
        // Saved as the return point for the release animation in ACTION_UP.
        posOriginal = aceptarDespertar2.getY();
        aceptarDespertar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the pulse so the drag position is not fought by the animation.
                        aceptarDespertar2.clearAnimation();
                        // Event coordinates are relative to the view, so DownPT holds where inside
                        // the button the finger landed.
                        DownPT.x = event.getX();
                        DownPT.y = event.getY();
                        StartPT = new PointF(aceptarDespertar2.getX(), aceptarDespertar2.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Because the view moves with the finger, this offset from the grab point
                        // is the extra distance to move; adding it to the current Y keeps the same
                        // spot of the button under the finger.
                        PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
                        StartPT = new PointF(aceptarDespertar2.getX(), aceptarDespertar2.getY());
                        // Raw screen Y minus the grab offset approximates the button's top edge;
                        // movement stops once that passes 800 pixels.
                        if (event.getRawY() - DownPT.y <= 800) {
                            aceptarDespertar2.setY((int) (StartPT.y + mv.y));
                        }

                        // Accepts once the finger passes 80% of screen height; on a
                        // 1920-pixel-tall screen that is (1920 / 10) * 8 = 1536 pixels.
                        if (event.getRawY() > (height / 10) * 8) {
                            aceptaAlarma();
                            return false;
                        }
                        // Red overlay fades in with the button's position, e.g. a button at Y 400
                        // gives alpha 400 / 800 = 0.5.
                        layoutRojoDespertar2.setAlpha(StartPT.y / 800);

                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing before the accept line slides the button back over 300 ms,
                        // hides the overlay and restarts the pulse.
                        aceptarDespertar2.animate().y(posOriginal).setDuration(300).start();
                        layoutRojoDespertar2.animate().alpha(0).setDuration(300).start();
                        aceptarDespertar2.startAnimation(animaAceptar);
                        break;
                }
                // Returning true keeps this view receiving the MOVE and UP events of the gesture.
                return true;
            }
        });

        posponerDespertar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funcionPosponer();
            }
        });

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        mov = new Movimiento(context);
        hMov = new Handler();
        // Polled every 500 ms: when the sensor reports movement, the running fade is stopped and a
        // new one starts from silence, so moving the phone lowers the sound and it then ramps up
        // again.
        rMov = new Runnable() {
            @Override
            public void run() {
                if (mov.hayMovimiento()) {
                    timer.cancel();
                    timer.purge();
                    volume = 0;
                    startFadeIn();
                }
                hMov.postDelayed(this, 500);
            }
        };
        hMov.postDelayed(rMov, 0);

    }


    /**
     * After tiempoFinNoAtendida ms without a response, posts an unanswered-alarm notification
     * under the snooze id and shuts everything down.
     */
    private void finalizaALos3Minutos() {
        hFin = new Handler();
        rFin = new Runnable() {
            @Override
            public void run() {
                mandaNotificacionNoAtendida(alarmaSonandoClase.getHora(), alarmaSonandoClase.getUniqueIDPosponer());
                // The timer is always set before this runs, either by startFadeIn or by the
                // fallback in onCreate.
                timer.cancel();
                timer.purge();
                paraTodosLosServicios();
                onStop();
            }
        };
        hFin.postDelayed(rFin, tiempoFinNoAtendida);
    }

    //Notificacion no atendida
    private void mandaNotificacionNoAtendida(String hora, int posponerID) {
        // Posts the notification under posponerID, the same id mandaNotificacion uses, so it
        // replaces any snooze notification already shown for this alarm.
        long ahora = System.currentTimeMillis();
        ahora = ahora + tiempoParaPosponer;
        Date resultdate = new Date(ahora);
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        String txtPosponer = sdf.format(resultdate);

        Intent intent = new Intent(this, MainActivity.class);
        Intent actionIntent2 = new Intent(this, ReceiverCancelNoti.class);
        actionIntent2.putExtra("noti", posponerID);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(intent);

        // Request code posponerID with FLAG_UPDATE_CURRENT reuses one PendingIntent per alarm and
        // refreshes its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(posponerID, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(this, posponerID, actionIntent2,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
        nBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis());
        nBuilder.setContentTitle("Fluidly alarma " + hora);
        nBuilder.setContentText("Alarma no atendida.");
        nBuilder.setSmallIcon(R.drawable.iconoalarma2);
        nBuilder.setContentIntent(pendingIntent);

        Notification notification = nBuilder.build();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        nm.notify(posponerID, notification);

        nBuilder.setAutoCancel(true);
    }

    /**
     * Redraws the time once per second; minutes are zero-padded but hours are not, so 7 hours 5
     * minutes shows as "7:05".
     */
    private void actualizaReloj() {
        handlerReloj = new Handler();
        rReloj = new Runnable() {
            public void run() {
                Calendar calendario = Calendar.getInstance();

                int hora, minutos, segundos;
                hora = calendario.get(Calendar.HOUR_OF_DAY);
                minutos = calendario.get(Calendar.MINUTE);
                segundos = calendario.get(Calendar.SECOND);
                if (minutos < 10) txtHoraDespertar2.setText(hora + ":0" + minutos);
                else txtHoraDespertar2.setText(hora + ":" + minutos);
                handlerReloj.postDelayed(this, 1000);
            }
        };
        handlerReloj.postDelayed(rReloj, 0);
    }

    private void aceptaAlarma() {
        // Cancels the notification posted under the launch id; when the alarm was started from a
        // snooze that id is the snooze id, which removes the snooze notification.
        NotificationManager nMgr = (NotificationManager) context.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(uuid);
        paraTodosLosServicios();
    }

    /**
     * Single exit path for accept, snooze and give-up; clears the preference first so the
     * vibration runnable stops even if it is already queued.
     */
    private void paraTodosLosServicios() {
        setDespertarActivo(false);
        timer.cancel();
        timer.purge();
        // Stop, reset and release can throw IllegalStateException depending on the player's state;
        // catching lets the remaining cleanup still run.
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        } catch (Exception e) {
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

    //Reproduce la musica SUAVECITA
    private void reproduceMusica(Alarmas s) throws IOException {
        String filePath = s.getPathMusica();
        mediaPlayer.setVolume(0, 0);
        if (s.getRaw() != 99) {
            // The player created with the field is released because MediaPlayer.create returns a
            // new, already prepared player.
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, s.getRaw());
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setLooping(true);
        } else {

            // setDataSource and prepare throw IOException for an unreadable path; onCreate catches
            // it and sets up an empty timer.
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
        }
        // Volume starts at zero so the fade-in, not the player, controls how loud the alarm gets.
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.start();
        startFadeIn();
    }

    private void leerAlarmasDeDisco() {

        // Reads the serialized alarm list from name.ser in the public Downloads folder.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "name.ser");
        try {
            ObjectInputStream input = Receiver.entradaAdmitida(f);

            Object leido = input.readObject();

            input.close();

            // Any other object type, or any exception below, leaves arrayAlarmasReceiver with
            // whatever value it already held.
            if (leido instanceof ArrayList) {
                arrayAlarmasReceiver = (ArrayList<Alarmas>) leido;
            }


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
     * Describes this screen as a completed view action, used by onStart when starting an App
     * Indexing session.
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

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Schedules a wake-up broadcast to Receiver at now + diferencia ms; the id is cast to int for
     * the request code and stored as a long extra.
     */
    public void setAlarma(long diferencia, Context context, long uuid) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Receiver.class);
        i.putExtra("id", uuid);
        // FLAG_ONE_SHOT makes this PendingIntent usable only once.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) uuid, i, PendingIntent.FLAG_ONE_SHOT);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + diferencia, pi);
    }

    private void cargaAtributosAlarma() {
        // Matches either the alarm's own id or its snooze id; the loop does not stop at a match,
        // so the last matching entry wins.
        for (int i = 0; i < arrayAlarmasReceiver.size(); i++) {
            if (arrayAlarmasReceiver.get(i).getUniqueID() == uuid || arrayAlarmasReceiver.get(i).getUniqueIDPosponer() == uuid) {
                alarmaSonandoClase = arrayAlarmasReceiver.get(i);
            }
        }
    }

    /**
     * Raises volume from 0 to 1 in 35000 / 250 = 140 steps, each adding 1 / 140 ≈ 0.00714, so full
     * volume arrives after about 35 seconds.
     */
    private void startFadeIn() {
        final int FADE_DURATION = 35000; //The duration of the fade
        //The amount of time between volume changes. The smaller this is, the smoother the fade
        final int FADE_INTERVAL = 250;
        final int MAX_VOLUME = 1; //The volume will increase from 0 to 1
        int numberOfSteps = FADE_DURATION / FADE_INTERVAL; //Calculate the number of fade steps
        //Calculate by how much the volume changes each step
        final float deltaVolume = MAX_VOLUME / (float) numberOfSteps;

        //Create a new Timer and Timer task to run the fading outside the main UI thread
        timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                fadeInStep(deltaVolume); //Do a fade step

                //Cancel and Purge the Timer if the desired volume has been reached
                if (volume >= MAX_VOLUME) {
                    timer.cancel();
                    timer.purge();
                }
            }
        };
        //Schedule the fade of the MediaPlayer to start after 250 ms
        timer.schedule(timerTask, FADE_INTERVAL, FADE_INTERVAL);
    }

    /**
     * Applies the current level and then increments it, so the first step sets the player to
     * silence.
     */
    private void fadeInStep(float deltaVolume) {
        mediaPlayer.setVolume(volume, volume);
        volume += deltaVolume;
    }

    /**
     * Vibrates 400 ms once per second, starting one second in, and stops as soon as vibracion or
     * the preference reads false.
     */
    private void funcionVibrar() {
        final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        hVibrate = new Handler();
        rVibrate = new Runnable() {
            @Override
            public void run() {
                if (vibracion && isDespertarActivo()) {
                    v.vibrate(400);
                    hVibrate.postDelayed(this, 1000);
                }
            }
        };
        hVibrate.postDelayed(rVibrate, 1000);
    }

    /**
     * Schedules the follow-up alarm six minutes out under the snooze id, posts the snooze
     * notification while alarmaSonandoClase is still loaded, then shuts down.
     */
    public void funcionPosponer() {
        Toast.makeText(getApplicationContext(), "Sonará en 6 minutos ", Toast.LENGTH_LONG).show();
        alarmaSonandoClase.setAlarma(context, tiempoParaPosponer, uuidPosponer);
        mandaNotificacion(alarmaSonandoClase.getHora(), alarmaSonandoClase.getUniqueIDPosponer());
        paraTodosLosServicios();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Volume keys reset the fade level instead of changing system volume, so the next fade
        // step, if one is still scheduled, restarts from silence.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            volume = 0;
        } else if (keyCode == KeyEvent.KEYCODE_POWER) {
            algunBotonPulsado = true;
            Receiver.activityVisible = false;
            funcionPosponer();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is reported unhandled without passing it to the superclass.
            handled = false;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Receiver.activityVisible = false;
            funcionPosponer();
            algunBotonPulsado = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }


    /**
     * Shows the snooze time as now plus six minutes in 24-hour form, e.g. pressed at 07:58 it
     * reads 08:04, with a DESCARTAR action that broadcasts to ReceiverCancelNoti with the id.
     */
    private void mandaNotificacion(String hora, int posponerID) {
        //MANDA UNA NOTIFICACIÓN CON UN BOTON PARA DESCARTAR LA ALARMA
        long ahora = System.currentTimeMillis();
        ahora = ahora + tiempoParaPosponer;
        Date resultdate = new Date(ahora);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String txtPosponer = sdf.format(resultdate);

        Intent intent0 = new Intent(this, MainActivity.class);

        Intent actionIntent2 = new Intent(this, ReceiverCancelNoti.class);
        actionIntent2.putExtra("noti", posponerID);
        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(intent0);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(posponerID, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(this, posponerID, actionIntent2,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
        nBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis());
        nBuilder.setContentTitle("Fluidly alarma " + hora);
        nBuilder.setContentText("Se pospone hasta las " + txtPosponer);
        nBuilder.setSmallIcon(R.drawable.iconoalarma2);
        nBuilder.setContentIntent(pendingIntent);
        nBuilder.addAction(R.drawable.ic_action_name, "DESCARTAR", actionPendingIntent2);

        Notification notification = nBuilder.build();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        nm.notify(posponerID, notification);

        nBuilder.setAutoCancel(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        if (!algunBotonPulsado) {
            funcionPosponer();
            Receiver.activityVisible = false;
        }
        super.onUserLeaveHint();
    }

    //OBTENER PREFERENCIAS
    private boolean isDespertarActivo() {
        despertarActivo = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getBoolean("despertarActivo", false);
        return despertarActivo;
    }

    private void setDespertarActivo(boolean despertarActivo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean("despertarActivo", despertarActivo);
        // apply() writes in the background; the field is updated right away so this instance sees
        // the new state immediately.
        e.apply();
        this.despertarActivo = despertarActivo;
    }
}
