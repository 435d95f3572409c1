/*
 * Drives a hold-to-talk microphone button inside a view owned by another screen: the constructor
 * looks up the views, prepares a speech-recognition intent and installs a touch handler. Pressing
 * the button starts a new SpeechRecognizer and the pulse and ring animations; releasing stops it,
 * and a release under one second cancels the request and shows a hint instead. The inner listener
 * restores the clock layout on end of speech or error, reports some errors by toast and passes the
 * joined result strings to OrdenesClass. The escuchando flag is shared by the touch handler, the
 * listener and the animation helpers. MainActivity's static idioma, premium flag and alarm list
 * decide the language and whether the button works at all.
 */
package com.jaldavio.alarm360pro;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OrdenesView extends AppCompatActivity {
    boolean micActivo;
    private static final int RECORD_REQUEST_CODE = 101;
    /**
     * tiempoInicial holds the time of the last accepted press and decides on release whether it
     * was a short tap; tiempoFinal starts at 0, so the first press is always accepted.
     */
    long tiempoInicial, tiempoFinal=0;
    private SpeechRecognizer speech = null;
    private String LOG_TAG = "VoiceRecognitionActivity";
    /**
     * True from the moment listening starts until a stop, error or result path clears it; read
     * from outside through isEscuchando.
     */
    private boolean escuchando = false;
    boolean finComando=false;
    Context context;
    View activityMain;
    RelativeLayout layoutHoras, layoutMic, layoutRanillo;
    ImageView imgMarcadorMic, imgAnillo1;
    TextView txtHableAhora;
    private Intent recognizerIntent;
    ImageView imgMic, imgAnimaBotonMic;
    Animation animMarcadorRotate;
    /**
     * Text read by MyAsyncTask as the input to translate.
     */
    String aTraducir;

    /**
     * Objects of this class are built with new and work through the given context and view rather
     * than through an Activity lifecycle; av must contain every view ID looked up below, and c
     * must be an Activity because the permission request casts it.
     */
    public OrdenesView(Context c, View av) {
        super();
        this.context=c;
        this.activityMain=av;

        layoutHoras=(RelativeLayout)av.findViewById(R.id.layoutHoras);
        layoutMic=(RelativeLayout)av.findViewById(R.id.layoutMic);
        layoutRanillo=(RelativeLayout)av.findViewById(R.id.layoutRAnillo);

        imgMarcadorMic=(ImageView)av.findViewById(R.id.imgMarcadorMic);
        imgAnillo1=(ImageView)av.findViewById(R.id.imgAnillo1);

        txtHableAhora=(TextView)av.findViewById(R.id.txtHableAhora);
        // Only "es" selects Spanish text; any other value of MainActivity.idioma falls to the
        // English branch.
        if(MainActivity.idioma.equals("es")) {
            txtHableAhora.setText("Hable ahora\n(Español)");
        } else {
            txtHableAhora.setText("Hable ahora\n(English)");
        }

        // Replaced by a fresh instance on each accepted press in the touch handler below.
        speech = SpeechRecognizer.createSpeechRecognizer(context);
        speech.setRecognitionListener(new listener());
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // For Spanish the recognizer is asked for the device's own language code, e.g. "es" on a
        // phone set to Spanish; with any other idioma a fixed en-US is requested regardless of the
        // device language.
        if(MainActivity.idioma.equals("es")) {
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                    Locale.getDefault().getLanguage().trim());
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                    Locale.getDefault().getLanguage().trim());
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
                    Locale.getDefault().getLanguage().trim());
        } else {
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-US");
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "en-US");
        }
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                c.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                "web_search");
        // Up to three alternative transcriptions are requested; onResults joins all of them, one
        // per line.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);

        imgMic = (ImageView) av.findViewById(R.id.btnMic);
        imgAnimaBotonMic = (ImageView) av.findViewById(R.id.imgAnimaBotonMic);

        animMarcadorRotate= AnimationUtils.loadAnimation(c, R.anim.rotateanillomic);
        // Loaded once and reused on every press; INFINITE keeps the marker spinning until
        // clearAnimation on release.
        animMarcadorRotate.setRepeatCount(Animation.INFINITE);

        imgMic.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // With at least one alarm saved and no premium, the premium panel is shown and
                // false is returned, so the view gets none of the rest of this gesture and no
                // recognition starts.
                if (MainActivity.arrayAlarmas.size() > 0 && !MainActivity.premium) {
                    muestraPremium();
                    return false;
                } else {

                    // Runs on every touch event that passes the gate; it only prompts while
                    // RECORD_AUDIO is not granted.
                    pidePermisosAndroidM();

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // A press within 500 ms of tiempoFinal starts nothing and only moves
                            // tiempoFinal 500 ms ahead.
                            if ((System.currentTimeMillis() - tiempoFinal) < 500) {
                                tiempoFinal = System.currentTimeMillis()+500;
                            } else {
                                tiempoInicial = System.currentTimeMillis();
                                finComando = false;

                                animaAnimacionBtnMic();
                                imgMarcadorMic.startAnimation(animMarcadorRotate);
                                // A destroyed SpeechRecognizer cannot be reused, and a short tap
                                // destroys it on release, so each accepted press cancels and
                                // destroys the previous instance and builds a new one with a new
                                // listener.
                                if (speech != null) {
                                    speech.cancel();
                                    speech.destroy();
                                }
                                speech = SpeechRecognizer.createSpeechRecognizer(context);
                                speech.setRecognitionListener(new listener());
                                escuchando = true;
                                speech.startListening(recognizerIntent);
                                animaMic();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Example: press at t=0 and release at 700 ms gives 700 < 1000, so the
                            // request is cancelled and destroyed without results and the hint
                            // toast is shown; a release at 1500 ms takes the else branch, where
                            // stopListening lets the recognizer finish and deliver onResults or
                            // onError.
                            if ((System.currentTimeMillis() - tiempoInicial) < 1000) {
                                if (speech != null) {
                                    speech.stopListening();
                                    speech.cancel();
                                    speech.destroy();
                                }
                                MainActivity.mensajeToast.mensaje("Mantén pulsado mientras habla.", Toast.LENGTH_SHORT, 2000, "");

                                layoutHoras.setVisibility(View.VISIBLE);
                                layoutMic.setVisibility(View.INVISIBLE);
                                imgMarcadorMic.clearAnimation();
                                paraAnimacionBtnMic();
                                paraAnimacionMic();
                                escuchando = false;
                                imgMic.clearAnimation();
                            } else {
                                if (speech != null) {
                                    speech.stopListening();
                                }
                                escuchando = false;
                                imgMarcadorMic.clearAnimation();
                                paraAnimacionBtnMic();
                                paraAnimacionMic();
                                imgMic.clearAnimation();
                            }
                            break;
                    }
                }
                // Returning true keeps the move and up events of this gesture coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Shows the premium panel tinted with the current background colour and sets
     * MainActivity.premiumDesplegado while it is open; any touch on the outer layout hides it
     * again, and a click on the inner layout opens the app's store page with the market: scheme,
     * falling back to the web page only when no app handles that scheme.
     */
    private void muestraPremium() {
        final FrameLayout layoutPremium = (FrameLayout) activityMain.findViewById(R.id.layoutPremium);
        final FrameLayout layoutPremium2 = (FrameLayout) activityMain.findViewById(R.id.layoutPremium2);
        final ImageView imgFondoPremium = (ImageView) activityMain.findViewById(R.id.imgFondoPremium);
        // MULTIPLY blends the drawable with coloresFondos[colorActual], so colorActual must be a
        // valid index into that array.
        imgFondoPremium.getDrawable().setColorFilter(MainActivity.coloresFondos[MainActivity.colorActual], PorterDuff.Mode.MULTIPLY);
        layoutPremium.setVisibility(View.VISIBLE);
        MainActivity.premiumDesplegado = true;

        layoutPremium.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.premiumDesplegado = false;
                layoutPremium.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        layoutPremium2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    /**
     * Prompts only while RECORD_AUDIO is not granted; the request goes to the Activity behind
     * context with RECORD_REQUEST_CODE (101) as its code.
     */
    private void pidePermisosAndroidM() {
        int audio= ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        if(audio!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_REQUEST_CODE);
        }
    }

    /**
     * Called right after startListening: shows a connecting text until onReadyForSpeech replaces
     * it, shrinks the ring layout to 30% in 80 ms, then grows it back to full size in 200 ms and
     * swaps the clock layout for the mic layout. The XML scale animation started at the end runs
     * on top, repeating until paraAnimacionMic clears it.
     */
    private void animaMic() {
        if(MainActivity.idioma.equals("es")) {
            txtHableAhora.setText("Conectando...");
        } else {
            txtHableAhora.setText("Conecting...");
        }
        layoutRanillo.animate().scaleY(.3f).scaleX(.3f).setDuration(80).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // setListener(null) is needed because a view's property animator keeps its
                // listener; without it this end callback would fire again when the grow-back ends
                // and restart it over and over.
                layoutRanillo.animate().scaleY(1).scaleX(1).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
                layoutHoras.setVisibility(View.INVISIBLE);
                layoutMic.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

        Animation animMic= AnimationUtils.loadAnimation(context, R.anim.scalemic);
        animMic.setRepeatCount(Animation.INFINITE);
        layoutRanillo.startAnimation(animMic);
    }

    /**
     * Fades the overlay from 0 to half opacity over 200 ms while an endless scale pulse runs on
     * it.
     */
    private void animaAnimacionBtnMic() {
        Animation animaBotonMic= AnimationUtils.loadAnimation(context, R.anim.scalebotonmic);
        imgAnimaBotonMic.setAlpha(0f);
        imgAnimaBotonMic.setVisibility(View.VISIBLE);
        // The listener is cleared because paraAnimacionBtnMic leaves one that hides the overlay on
        // end; if kept, this fade-in would hide the overlay as soon as it finished.
        imgAnimaBotonMic.animate().alpha(.5f).setListener(null).setDuration(200).start();
        animaBotonMic.setRepeatCount(Animation.INFINITE);
        animaBotonMic.setFillAfter(false);
        imgAnimaBotonMic.startAnimation(animaBotonMic);
    }

    /**
     * Fades the overlay out over 200 ms and only then hides it and detaches its pulse animation,
     * so the fade is seen before the view disappears.
     */
    private void paraAnimacionBtnMic() {
        imgAnimaBotonMic.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imgAnimaBotonMic.setVisibility(View.INVISIBLE);
                imgAnimaBotonMic.setAnimation(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Stops recognition and returns to the clock layout. The swap is done at once and again 300 ms
     * later, because animaMic's end callback shows the mic layout 80 ms after a press; on a quick
     * release the delayed run puts the clock layout back. It is called on release and from
     * onEndOfSpeech, so it can run twice in one session.
     */
    public void paraAnimacionMic(){
        escuchando=false;
        // speech must be non-null here; the constructor always creates one.
        speech.stopListening();
        Handler hVolverAnillo = new Handler();
        Runnable rVolverAnillo = new Runnable() {
            @Override
            public void run() {
                layoutHoras.setVisibility(View.VISIBLE);
                layoutMic.setVisibility(View.INVISIBLE);
            }
        };
        hVolverAnillo.postDelayed(rVolverAnillo, 300);
        layoutHoras.setVisibility(View.VISIBLE);
        layoutMic.setVisibility(View.INVISIBLE);
        layoutRanillo.clearAnimation();
        layoutRanillo.setAnimation(null);
    }

    public boolean isEscuchando() {
        return escuchando;
    }

    public void setEscuchando(boolean escuchando) {
        this.escuchando = escuchando;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RECORD_REQUEST_CODE: {
                if (grantResults.length == 0
                        || grantResults[0] !=
                        PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }

    /**
     * Receives the callbacks of one recognizer instance; a new instance of this listener is
     * attached on every accepted press.
     */
    class listener implements RecognitionListener {

        /**
         * Replaces the connecting text set by animaMic once the service is ready for audio.
         */
        public void onReadyForSpeech(Bundle params) {
            if (MainActivity.idioma.equals("es")) {
                txtHableAhora.setText("Hable ahora\n(Español)");
            } else {
                txtHableAhora.setText("Speak now\n(English)");
            }
        }

        public void onBeginningOfSpeech() {}

        public void onRmsChanged(float rmsdB) {
        }

        public void onBufferReceived(byte[] buffer) {
        }

        /**
         * End of speech only restores the layout; the outcome still arrives afterwards through
         * onResults or onError.
         */
        public void onEndOfSpeech() {
            layoutHoras.setVisibility(View.VISIBLE);
            layoutMic.setVisibility(View.INVISIBLE);

            paraAnimacionMic();
            escuchando=false;
        }

        public void onError(int error) {
            layoutHoras.setVisibility(View.VISIBLE);
            layoutMic.setVisibility(View.INVISIBLE);

            // The layout swap is repeated after 400 ms so it also wins over animaMic's end
            // callback when an error arrives before that animation finishes.
            Handler h = new Handler();
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    layoutHoras.setVisibility(View.VISIBLE);
                    layoutMic.setVisibility(View.INVISIBLE);
                }
            };
            h.postDelayed(r, 400);

            if(finComando) {
                if(error==SpeechRecognizer.ERROR_NO_MATCH || error==SpeechRecognizer.ERROR_CLIENT){
                    MainActivity.mensajeToast.mensaje("No se ha entendido el comando", Toast.LENGTH_SHORT, 2000, "");
                }
                MainActivity.mensajeToast.mensaje("No se ha entendido el comando", Toast.LENGTH_SHORT, 2000, "");
            }
            // Audio, client and permission errors pass silently. Network and server errors show a
            // connection message, a network timeout shows an empty message, and no-match, busy and
            // any code not listed here, such as a speech timeout, show nothing.
            if(error==SpeechRecognizer.ERROR_AUDIO || error==SpeechRecognizer.ERROR_CLIENT || error==SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS){
            }else {
                String mensaje="";
                if (error == SpeechRecognizer.ERROR_NETWORK) {//Error problemas de conexion de red
                    mensaje = "Conexion Internet error";
                    MainActivity.mensajeToast.mensaje(mensaje, Toast.LENGTH_SHORT, 2000, "");
                } else if (error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
                    mensaje = "";
                    MainActivity.mensajeToast.mensaje(mensaje, Toast.LENGTH_SHORT, 2000, "");
                } else if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                } else if (error == SpeechRecognizer.ERROR_SERVER) {
                    mensaje = "Conexion Internet error";
                    MainActivity.mensajeToast.mensaje(mensaje, Toast.LENGTH_SHORT, 2000, "");
                }
            }
            escuchando=false;
        }

        /**
         * Example: the matches "pon alarma a las siete" and "pon alarmas a las siete" become "pon
         * alarma a las siete\npon alarmas a las siete\n", which is passed whole to OrdenesClass
         * with the context; with no matches the empty string is passed.
         */
        public void onResults(Bundle results) {
            finComando=false;
            paraAnimacionBtnMic();
            ArrayList<String> matches = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String text = "";
            if(matches!=null) {
                for (String result : matches)
                    text += result + "\n";
            }

            // Only the OrdenesClass constructor call is guarded: an android.net.ParseException is
            // ignored, a java.text.ParseException is printed, and escuchando is cleared either
            // way.
            try {
                OrdenesClass ordenes = new OrdenesClass(context, text);
	        }catch (ParseException pe) {
	        }catch (java.text.ParseException pe) {
	    	pe.printStackTrace();
			}
            escuchando = false;
        }

        public void onPartialResults(Bundle partialResults) {
            ArrayList<String> matches = partialResults
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String text = "";
            if(matches!=null) {
                for (String result : matches)
                    text += result + "\n";
            }
        }

        public void onEvent(int eventType, Bundle params) {
        }
    }

    /**
     * Translates aTraducir into Spanish through a public translation web API: the text and the
     * language pair "<device language>|es" are both URL-encoded, e.g. "en|es" becomes "en%7Ces",
     * and sent as a GET with Apache HttpClient.
     */
    class MyAsyncTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {

            String traducido = null;
            String aTraducir=OrdenesView.this.aTraducir;
            String encode = null;
            try {
                encode = URLEncoder.encode(aTraducir, "UTF-8");
                String langpair = URLEncoder.encode(Locale.getDefault().getLanguage() + "|es", "UTF-8");
                String url = "http://mymemory.translated.net/api/get?q=" + encode + "&langpair=" + langpair;
                HttpClient hc = new DefaultHttpClient();
                HttpGet hg = new HttpGet(url);
                HttpResponse hr = hc.execute(hg);

                // The translatedText field of responseData is returned only on HTTP 200; any other
                // status, and any exception from encoding, the request or JSON parsing, leaves the
                // result null.
                if (hr.getStatusLine().getStatusCode() == 200) {
                    String res = EntityUtils.toString(hr.getEntity());

                    JSONObject json = new JSONObject(res);
                    JSONObject json1 = json.getJSONObject("responseData");
                    traducido = json1.getString("translatedText");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return traducido;
        }
    }
}
