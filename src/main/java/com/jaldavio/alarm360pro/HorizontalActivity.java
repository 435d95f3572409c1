/*
 * Runs a full-screen night clock over a looping background video, with a sleep timer and swipe,
 * drag and tap gestures. onCreate builds the handlers and runnables for the clock tick, the sleep
 * mode, the dimming and the sleep-label fade. It then starts the clock and a 500 ms motion poll.
 * Brightness is shared state: cambiaBrillo sets both the window brightness and a filter layer's
 * opacity. Movement or a tap restores the user's level iBrillo, and rTxtHora drops the screen to
 * 0.15 four seconds later. When the sleep timer fires, it replaces the video with black and turns
 * the clock green.
 */
package com.jaldavio.alarm360pro;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every Handler here is created during onCreate, so all runnables post back to the main thread and
 * the fields need no locking.
 */
public class HorizontalActivity extends AppCompatActivity {

    /**
     * Touch coordinates: x and y hold the reference point, and y is reset after each brightness
     * step; x1 and y1 hold the latest point.
     */
    float y,y1,x,x1,width,height;
    RelativeLayout layoutVideo,layoutVideo2,layoutFiltro;
    int videoID=1;
    /**
     * Set true only by rSleep; while false, plain taps on the video layer are not consumed and
     * change nothing.
     */
    boolean modoSleep=false;
    LinearLayout layoutHora,layoutSleep;
    TextView lblHora,lblMinutos,puntosHora,lblHora2,lblMinutos2,puntosHora2,lblFecha,txtTiempoSleep;
    /**
     * Delay for each sleep option, indexed by posicionSleep in step with strTiempoSleep; index 0
     * means no timer, so its value is never posted.
     */
    int[] tiempoSleep={0,30*1000,5*60*1000,15*60*1000,30*60*1000,60*60*1000,2*60*60*1000}; //en milisegundos
    int posicionSleep=0;
    Runnable rSleep,rTxtHora,rTxtSleep,rReloj,rVolume,rMov;
    Handler hSleep,hTxtHora,hTxtSleep,hVolume,handlerReloj,hMov;
    /**
     * iBrillo is the user's chosen brightness, stepped by 0.01 per drag move; movement or a tap
     * brings it back after dimming.
     */
    float iBrillo=1,deltaBrillo=1;
    float constanteBrilloPantalla;
    Movimiento mov;

    Uri path;
    String[] strTiempoSleep;
    Context context = this;
    int videoActual=0;
    /**
     * Three looping clips; videoActual indexes them, and the swipe code wraps it between 0 and 2.
     */
    int[] videosResources={R.raw.video4,R.raw.video5,R.raw.video6};
    VideoView videoView;
    int pasos=0;
    protected PowerManager.WakeLock wakelock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_horizontal);

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, at least dimmed, while the clock is shown. It is released in
        // onPause, onUserLeaveHint, onSaveInstanceState and on rotation to portrait, and acquired
        // again in onResume. It is not reference counted: one release frees it, a second does nothing.
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
        wakelock.setReferenceCounted(false);
        wakelock.acquire();

        // The match is on the language name as shown in the default locale, so a Spanish default
        // yields "español"; any other language gets the English labels.
        if(Locale.getDefault().getDisplayLanguage().equals("español")) {
            strTiempoSleep=new String[]{"Siempre","30 segundos","5 minutos","15 minutos","30 minutos","1 hora","2 horas"};
        }else{
            strTiempoSleep=new String[]{"Always","30 seconds","5 minutes","15 minutes","30 minutes","1 hour","2 hours"};
        }
        String font_path = "fonts/Thin1.ttf";
        Typeface typefaceThin = Typeface.createFromAsset(getAssets(), font_path);
        String font_path2 = "fonts/roboto.ttf";
        Typeface typefaceRoboto = Typeface.createFromAsset(getAssets(), font_path2);
        lblHora=(TextView)findViewById(R.id.lblHora);
        lblMinutos=(TextView)findViewById(R.id.lblMinutos);
        puntosHora=(TextView)findViewById(R.id.puntosHora);
        lblHora2=(TextView)findViewById(R.id.lblHora2);
        lblMinutos2=(TextView)findViewById(R.id.lblMinutos2);
        puntosHora2=(TextView)findViewById(R.id.puntosHora2);
        lblFecha=(TextView)findViewById(R.id.lblFecha);
        layoutVideo=(RelativeLayout)findViewById(R.id.layoutVideo);
        layoutFiltro=(RelativeLayout)findViewById(R.id.layoutFiltro);
        layoutHora=(LinearLayout)findViewById(R.id.layoutHora);
        layoutSleep=(LinearLayout)findViewById(R.id.layoutSleep);
        txtTiempoSleep=(TextView)findViewById(R.id.txtTiempoSleep);

        txtTiempoSleep.setTypeface(typefaceRoboto);
        lblHora.setTypeface(typefaceThin);
        lblMinutos.setTypeface(typefaceThin);
        puntosHora.setTypeface(typefaceThin);
        lblHora2.setTypeface(typefaceThin);
        lblMinutos2.setTypeface(typefaceThin);
        puntosHora2.setTypeface(typefaceThin);
        lblFecha.setTypeface(typefaceRoboto);

        videoView = (VideoView)findViewById(R.id.videoView);
        // The resource URI is built from the package name and the numeric raw resource id.
        path = Uri.parse("android.resource://com.jaldavio.alarm360pro/"+videosResources[videoActual]);
        videoView.setVideoURI(path);
        // Looping is set on the MediaPlayer only once it is prepared, hence the listener.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.start();
        // Order matters: these calls build the handlers and runnables that the fade post below,
        // the motion poll and the touch listeners use, so posting before them would reach null
        // fields.
        actualizaHora();
        lblFecha.setText(dameFechaEnTexto());
        modoSleep();
        enciendeTxtSleep();
        enciendeHora();
        // The sleep label starts at 0.8 opacity and fades to 0.2 after three seconds.
        layoutSleep.setAlpha(0.8f);
        hTxtSleep.postDelayed(rTxtSleep,3000);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        int height = size.y;
        ///////////////////////////////////Movimiento/////////////////////////////////////
        mov=new Movimiento(context);
        hMov =new Handler();
        rMov = new Runnable() {
            @Override
            public void run() {

                // Each time motion is reported, the user's brightness comes back and the
                // four-second dim timer restarts, so the screen stays bright while motion
                // continues.
                if(mov.hayMovimiento()){
                    cambiaBrillo(iBrillo);
                    /////////////Si estoy en modoLoop, inicia el temporizador de hora/////////////
                    hTxtHora.removeCallbacks(rTxtHora);
                    hTxtHora.postDelayed(rTxtHora,4000);
                }
                // Re-posts itself every 500 ms until onDestroy removes it.
                hMov.postDelayed(this,500);
            }
        };
        hMov.postDelayed(rMov,0);
        //////////////////////////////////Evento OnTouch para labelSleep///////////////////////////////////
        layoutSleep.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch event delivered here steps the option and wraps 6 back to 0; for
                // example, from 1 (30 s) it goes to 2, which posts rSleep after 300000 ms.
                posicionSleep++;
                if(posicionSleep>6){posicionSleep=0;}
                layoutSleep.setAlpha(0.8f);
                // A touch brings the label back to 0.8 and restarts its three-second fade.
                hTxtSleep.removeCallbacks(rTxtSleep);
                hTxtSleep.postDelayed(rTxtSleep,3000);
                txtTiempoSleep.setText(strTiempoSleep[posicionSleep]);
                // Any pending sleep is cancelled first, so only the latest choice counts; option 0
                // leaves none.
                if(posicionSleep==0){
                    hSleep.removeCallbacks(rSleep);
                }else{
                    hSleep.removeCallbacks(rSleep);
                    hSleep.postDelayed(rSleep, tiempoSleep[posicionSleep]);
                }
                return false;
            }
        });
        ////////////////////////////////////Controles de brillo con píxeles de la pantalla////////////////
        constanteBrilloPantalla=height/100;
        //////////////////////////////////Evento OnTouch para VideoController///////////////////////////////
        layoutVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stays true for down and move so that the rest of the gesture keeps arriving; on
                // release it turns false after a swipe or a tap outside sleep mode.
                boolean consumido = true;

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        // obtenemos primera cordenada touch x
                        y = event.getRawY();
                        x = event.getRawX();

                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // obtenemos segunda cordenada touch y

                        y1 = event.getRawY();
                        x1 = event.getRawX();
                        //Cambio de brillo
                        if (y1 > y) {
                            if (iBrillo > 0) {
                                iBrillo -= 0.01f;
                                cambiaBrillo(iBrillo);
                                y = event.getRawY();
                            }
                        } else if (y1 < y) {
                            if (iBrillo < 1) {
                                iBrillo += 0.01f;
                                cambiaBrillo(iBrillo);
                                y = event.getRawY();
                            }

                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // se presiona la pantalla se enciende la hora
                        x1 = event.getRawX();

                        //para determinar la direccion

                        //Derecha

                        if (x1 - x > width / 5) {
                            videoActual++;
                            if (videoActual > 2) {
                                videoActual = 0;
                            }
                            // Playback is stopped, and the listener is set again before the new
                            // URI so that the next clip also loops.
                            videoView.stopPlayback();
                            videoView.suspend();
                            Uri path = Uri.parse("android.resource://com.jaldavio.alarm360pro/" + videosResources[videoActual]);
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.setLooping(true);
                                }
                            });
                            videoView.setVideoURI(path);
                            videoView.start();

                            // This break leaves the switch, so the left-swipe and tap checks are
                            // skipped.
                            consumido = false;
                            break;

                            //Izquierda
                        }
                        // A leftward swipe of the same length goes to the previous clip, wrapping
                        // 0 to 2.
                        if (x - x1 > width / 5) {
                            videoActual--;
                            if (videoActual < 0) {
                                videoActual = 2;
                            }
                            videoView.stopPlayback();
                            videoView.suspend();
                            Uri path = Uri.parse("android.resource://com.jaldavio.alarm360pro/" + videosResources[videoActual]);
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.setLooping(true);
                                }
                            });
                            videoView.setVideoURI(path);
                            videoView.start();

                            consumido = false;
                            break;
                        }

                        // A release whose rightward movement is under 10 pixels counts as a tap.
                        // Outside sleep mode it does nothing; in sleep mode it restores iBrillo
                        // and restarts the four-second dim timer.
                        if(x1-x<10 && x1-x<10) {
                            if (!modoSleep) {
                                consumido = false;
                                break;
                            }
                            cambiaBrillo(iBrillo);
                            //Si estoy en modoLoop, inicia el temporizador de hora
                            hTxtHora.removeCallbacks(rTxtHora);
                            hTxtHora.postDelayed(rTxtHora, 4000);
                        }
                    }
                    break;
                }

                return consumido;
            }
        });


    }
    ////////////////////////////////Método que regresa la fecha (día mes y año en texto para el label)///////////
    private String dameFechaEnTexto() {
        // The month name is always Spanish because the locale is fixed to "ES", whatever the
        // device language. The pattern gives the full month, a two-digit day, a comma and a
        // four-digit year.
        SimpleDateFormat formateador = new SimpleDateFormat("MMMM dd',' yyyy", new Locale("ES"));
        Date fechaDate = new Date();
        String fecha=formateador.format(fechaDate);
        return fecha;
    }

    /**
     * Only builds the fade runnable; callers post it with a delay.
     */
    private void enciendeTxtSleep() {
        hTxtSleep = new Handler();
        rTxtSleep = new Runnable() {
            @Override
            public void run() {
                layoutSleep.setAlpha(0.2f);
            }
        };
    }

    /**
     * Builds the dim step that movement and taps schedule four seconds out; it sets 0.15 without
     * touching iBrillo, so the user's level can be restored.
     */
    private void enciendeHora() {
        hTxtHora = new Handler();
        rTxtHora = new Runnable() {
            @Override
            public void run() {
                //pone brillo al 15%
                cambiaBrillo(0.15f);
            }
        };
    }

    /**
     * Builds the sleep-timer action; nothing runs until the sleep label posts it.
     */
    private void modoSleep() {
        hSleep = new Handler();
        rSleep = new Runnable() {
            @Override
            public void run() {
                // Once it fires, the video layer is emptied and painted black, the screen is
                // dimmed and the main clock and date turn green; modoSleep then enables
                // tap-to-wake on that layer.
                videoView.suspend();
                layoutVideo.removeAllViews();
                layoutVideo.setBackgroundColor(Color.BLACK);
                cambiaBrillo(0.15f);
                lblHora.setTextColor(0xDD00FF00);
                puntosHora.setTextColor(0xDD00FF00);
                lblMinutos.setTextColor(0xDD00FF00);
                lblFecha.setTextColor(0xDD00FF00);
                modoSleep=true;
            }
        };
    }

    /**
     * Takes a level from 0 to 1, sets it as the window brightness and gives the filter layer the
     * complement as its opacity, so 0.15 yields a filter alpha of 0.85.
     */
    private void cambiaBrillo(float deltaBrillo) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = deltaBrillo;
        getWindow().setAttributes(lp);
        layoutFiltro.setAlpha(1-deltaBrillo);
    }

    /**
     * Starts a one-second tick that writes the time into both sets of clock labels, zero-padded to
     * two digits (7 becomes "07"). It also toggles the colons so they blink: visible one second,
     * hidden the next.
     */
    private void actualizaHora() {
        handlerReloj=new Handler();

        rReloj =new Runnable() {
            @Override
            public void run() {
                Calendar calendario = Calendar.getInstance();
                int hora = calendario.get(Calendar.HOUR_OF_DAY);
                int minutos = calendario.get(Calendar.MINUTE);
                int segundos = calendario.get(Calendar.SECOND);
                if(hora<10){
                    lblHora.setText("0"+hora);
                    lblHora2.setText("0"+hora);
                }else{
                    lblHora.setText(""+hora);
                    lblHora2.setText(""+hora);
                }
                if(minutos<10){
                    lblMinutos.setText("0"+Integer.toString(minutos));
                    lblMinutos2.setText("0"+Integer.toString(minutos));

                }else{
                    lblMinutos.setText("" + Integer.toString(minutos));
                    lblMinutos2.setText("" + Integer.toString(minutos));
                }

                if(puntosHora.getVisibility() ==View.VISIBLE){
                    puntosHora.setVisibility(View.INVISIBLE);
                    puntosHora2.setVisibility(View.INVISIBLE);
                }else{
                    puntosHora.setVisibility(View.VISIBLE);
                    puntosHora2.setVisibility(View.VISIBLE);
                }

                // Re-posts itself every second until onDestroy removes it.
                handlerReloj.postDelayed(this,1000);
            }
        };
        handlerReloj.postDelayed(rReloj,0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning the device to portrait releases the wake lock and closes this screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            wakelock.release();
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only clears Receiver.activityVisible and returns false without calling the
        // superclass; other keys take the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //desactiva la bandera activityvisible para el caso de finish()
            Receiver.activityVisible = false;
        }
        return keyCode == KeyEvent.KEYCODE_BACK ? false: super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {

        // Re-acquires the lock after a pause; because it is not reference counted, this extra
        // acquire after onCreate does not stack.
        wakelock.acquire();
        super.onResume();
    }
    @Override
    protected void onUserLeaveHint() {
        // Leaving, pausing and saving state each release the lock, so any of these paths ends the
        // screen-on hold until onResume.
        wakelock.release();
        super.onUserLeaveHint();
    }
    @Override
    protected void onPause() {
        wakelock.release();
        super.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        wakelock.release();
        super.onSaveInstanceState(outState, outPersistentState);
    }
    @Override
    protected void onDestroy() {
        // The clock, the motion poll and the sleep timer end with the screen.
        handlerReloj.removeCallbacks(rReloj);
        hMov.removeCallbacks(rMov);
        hSleep.removeCallbacks(rSleep);
        mov.pararSensor();
        super.onDestroy();
    }

}
