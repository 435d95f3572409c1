/*
 * Runs the alarm screen: the user drags or taps a ring to pick a time, sets days, melody and
 * wake-up mode in sliding panels, and confirms to add or update an entry in the static alarm list.
 * Confirmed alarms are handed to Alarmas.setAlarma with a delay in milliseconds, sorted, shown
 * through ItemAdapter and serialized to a file in the public Downloads folder, while the last
 * confirmed alarm is kept as a JSON template in this activity's preferences. Much of the state
 * lives in fields shared between touch listeners and Handler runnables that repost themselves: a
 * one-second clock, a 50 ms sensor follower, a tray-icon watcher, a random ring shine and a 100 ms
 * poll for edits requested through moverListParaModificar. Static fields let other classes reach
 * the list, adapter and countdown text, so onCreate must have run before the static helpers that
 * touch views are used.
 */
package com.jaldavio.alarm360pro;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The static fields below belong to the class rather than to one screen instance, so their values
 * outlive a recreated activity and are what the static helpers actualizatxtProximaAlarma,
 * salvaAlarmasEnDisco and moverListParaModificar read and write.
 */
public class MainActivity extends AppCompatActivity {

    private static final int RECOGNIZE_SPEECH_ACTIVITY = 1;
    static Date activaAlarmaDate;
    static ItemAdapter adapter;
    /**
     * Alarm list shown by the adapter and written to disk; it is re-sorted after each confirm and
     * replaced wholesale when leerAlarmasDeDisco reads a saved list.
     */
    static List<Alarmas> arrayAlarmas;
    static int colorActual;
    static long diferencia;
    /**
     * Non-null only while a delayed disk write is pending; the accept handler checks it to push
     * the pending write back instead of scheduling a second one, and the write runnable sets it to
     * null again.
     */
    static Handler hSalvaAlarmasEnDisco;
    static boolean hayAlarmas;
    static int height;
    static RelativeLayout layoutAlarmas;
    static ListView listView;
    static MiToast mensajeToast;
    /**
     * Index into arrayAlarmas of the alarm being edited from the list; the accept handler uses it
     * only while modificarDesdeSlide is true.
     */
    static int nAlarmaModificando;
    static long proximaAlarma;
    static Runnable rSalvaAlarmasEnDisco;
    static int width;
    /**
     * Gates the shake wake-up mode and adding more than one alarm; with true, as set here, neither
     * path opens the premium panel.
     */
    static boolean premium = true;
    static boolean premiumDesplegado = false;
    /**
     * Either "es" or "en", chosen in onCreate; "en" switches hour labels to twelve-hour text with
     * an AM/PM label.
     */
    static String idioma = "en";
    static boolean movimientoAnillo = false;
    static int[] coordsLblGrados = new int[2];
    /**
     * bitActivarTrayIcon is the wanted tray-icon state, set by actualizatxtProximaAlarma;
     * bitActivarTrayIconEstado is the state the tray runnable last applied, so it posts or cancels
     * the notification only when the two differ.
     */
    static boolean bitActivarTrayIcon = false;
    static String bitActivarTrayIconString = "";
    static boolean bitActivarTrayIconEstado = false;
    /**
     * True while an alarm picked from the list is being edited; it makes the accept handler
     * replace entry nAlarmaModificando instead of adding, and both that handler and
     * salirModificarAlarma clear it.
     */
    static boolean modificarDesdeSlide = false;
    static boolean mandarAlarmManager = false;
    /**
     * Each of these colour tables holds ten entries and is indexed by colorActual: coloresFondos
     * is the main tint, coloresFondosAlpha the tint for unset day buttons, and coloresFondosAlpha2
     * the tint of the marker and mic marker.
     */
    static int[] coloresFondosAlpha2 = {-1877044993, -65536, -667479, -3213618, -256, -5643533, -5643533, -65281,
            -65281, -65281};
    static int[] coloresFondosAlpha2Luz = {-5643533, -65536, -667479, -3213618, -256, -5643533, -5643533, -65281,
            -65281, -65281};
    static int[] coloresFondos = {-1, -1869938688, -1862620072, -1878982912, -1862271232, -1877044993, -16776961,
            -1869348653, -1866001019, -1862336257};
    static int[] coloresFondosAlpha = {810898773, 814415872, 821734488, 805371648, 822083328, 807309567, 805306623,
            815005907, 818353541, 822018303};
    /**
     * 1 while the alarm list panel is slid up, 0 otherwise; the back key and the lifecycle methods
     * read it to decide whether the sensor should run.
     */
    static int alarmasDesplegadas = 0;
    static long cancelaAlarmaID = 0L;
    static long activaAlarmaID = 0L;
    /**
     * The alarm being edited, which also serves as the template. The day, melody and mode
     * listeners write into it and the accept handler stores this very object in the list, so a
     * fresh copy is loaded by actualizaOpcionesAlarma before the next new alarm is edited.
     */
    static Alarmas modificarAlarmaClase = new Alarmas();
    ImageView anillo1;
    LinearLayout btnDespertar;
    LinearLayout btnMusica;
    OrdenesView ordenesVoz;
    TextView txtTituloMusica;
    TextView txtTituloPuzle;
    ValueAnimator colorAnimation;
    /**
     * Fractional minute position built up by ring drags; minutoTempo is its integer part, so small
     * per-event steps add up across events instead of being lost to truncation.
     */
    float contador;
    int endX;
    int endY;
    int startX;
    int startY;
    /**
     * Ring angle at the previous drag event, compared with the new angle to tell clockwise from
     * anticlockwise motion.
     */
    int gradosGiradosDesde;
    Vibrator v;
    RelativeLayout layoutBarraLateral;
    RelativeLayout layoutMenuLateral;
    RelativeLayout layoutContenido;
    RelativeLayout layoutAbajo;
    LinearLayout layoutHora;
    RelativeLayout layoutMuestraOpciones;
    LinearLayout layoutHoraActualModificando;
    TextView txtHoraActualModificando;
    TextView txtPM;
    TextView txtPMActualModificando;
    TextView txtMinutosActualModificando;
    TextView txtPuntosActualModificando;
    TextView txtLabelMusicaAnillo;
    static TextView txtTiempoAlarma2;
    LinearLayout layoutConfHora;
    RelativeLayout layoutOpcionesAlarma;
    RelativeLayout layoutRanillo;
    LinearLayout layoutCambioColor;
    RelativeLayout layoutSeleccion;
    RelativeLayout layoutDespertar;
    RelativeLayout layoutBotonesAceptar;
    ImageView imgAceptarAlarma;
    TextView lblGrados;
    TextView lblMinutos;
    TextView puntosHora;
    TextView lblPM;
    TextView lblGradosConf;
    TextView lblPMConf;
    TextView lblMinutosConf;
    TextView puntosHoraConf;
    ImageView imgModoDia;
    ImageView imgInfo;
    ImageView imgMuestraOpciones;
    ImageView imgEfecto2;
    ImageView imgMarcador;
    ImageView imgFondoseleccionMusica;
    ImageView imgOpcionesAlarma;
    ImageView imgCambioColor;
    ImageView imgOpcionesAlarmaCancelar;
    ImageView imgFondoAlarmas;
    ImageView imgFondoOpcionesAlarmas;
    ImageView imgFondo;
    Handler hReflejoAnillo, hMov, hIconTray;
    Runnable rReflejoAnillo, rMovAnillo, rIconTray;
    private GoogleApiClient client;
    private SpeechRecognizer mSpeechRecognizer;
    Runnable rReloj;
    ComplexPreferences complexPreferences;
    String[] despertar = {"Pellizcar", "Deslizar", "Sacudir"};
    String[] despertarIngles = {"Pinch", "Slide", "Shake"};
    boolean modoDia = false;
    int colorAnteriorModoDia = 0;
    /**
     * Field initialisers run with the instance, so this is the activity itself, used wherever an
     * inner class needs a Context.
     */
    Context context = MainActivity.this;
    /**
     * Display names for the melody list; entry i names arraylistMusicaEncontrada entry i, so both
     * lists must grow together and in the same order.
     */
    ArrayList<String> arraylistNombreMelodias = new ArrayList<>();
    TextView lblNoAlarmas;
    boolean opcionesDesplegadas = false;
    int musicaSeleccionada = 0;
    MediaPlayer mediaPlayer = new MediaPlayer();
    final ArrayList<Songs> arraylistMusicaEncontrada = new ArrayList<>();
    boolean desplegadoMenuLateral = false;
    boolean animacionAnilloTerminada = false;
    Runnable rModificarDesdeSlideView;
    Handler handlerModificarDesdeSlideView;
    boolean listadoMusicaDesplegado = false;
    boolean listadoDespertarDesplegado = false;
    /**
     * colorAnterior is the tint currently on the animated views and the start of the next colour
     * animation; onCreate overwrites it with the saved theme colour.
     */
    int colorAnteriorAnillo = -7667712;
    int colorAnterior = -1442840321;
    int colorAnterior2 = -5936707;
    float slideBarraX1;
    float slideBarraX2;
    float slideMenuLateralX1;
    float slideMenuLateralX2;
    boolean esMusicaSeleccionada = false;
    Runnable rTemp;
    Handler htemp;
    boolean isPermiteEscritura = false;
    int colorFrom = -2131105889;
    /**
     * Read from the static colorActual when the instance is built, which is before onCreate loads
     * the saved theme.
     */
    int colorTo = coloresFondos[colorActual];
    Handler handlerReloj;
    private VelocityTracker mVelocityTracker = null;
    public boolean isFirstStart;
    /**
     * Time being set on the ring, hour 0 to 23 and minute 0 to 59; every change path wraps into
     * those ranges before the labels are written.
     */
    int minutoTempo;
    int horaTempo;
    List<Integer> preferenciasUser;
    static Alarmas preferenciasAlarma;
    Movimiento movAnillo;
    /**
     * 1 while the edit view is open; a ring touch while it is 0 first loads the template alarm,
     * later touches keep the values already being set.
     */
    int modificandoAlarma=0;

    /**
     * Builds the whole screen in one pass: window flags, data loading, view lookups, listeners and
     * the repeating runnables. Order matters: the bundled melodies must be listed before
     * preferences are read, because default alarms copy melody entry 1, and the views must be
     * found before construyeSlideViewMusica and the other set-up helpers run.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Reads the first-start flag off the main thread; on the first launch it opens MyIntro and
        // stores false so later launches skip it.
        Thread primerInicio = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                isFirstStart = settings.getBoolean("firstStart", true);

                if (isFirstStart) {
                    Intent i = new Intent(MainActivity.this, MyIntro.class);
                    startActivity(i);
                    SharedPreferences.Editor e = settings.edit();
                    e.putBoolean("firstStart", false);
                    e.apply();
                }
            }
        });
        primerInicio.start();

        // In landscape HorizontalActivity is opened on top; this activity still finishes its own
        // set-up below.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent i = new Intent(getBaseContext(), HorizontalActivity.class);
            startActivity(i);
        }

        PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Request codes 1 and 2 are the cases handled in onRequestPermissionsResult; granting read
        // access there is what adds device music to the melody list.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

        // Screen size in pixels, kept in the static width and height; height is the resting y
        // below the screen for every sliding panel and the base of their open positions.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // The four bundled melodies take indexes 0 to 3; default alarms built later copy entry 1,
        // so this block must come before any of them.
        arraylistMusicaEncontrada.add(new Songs(0, "Fluidly KingBeat", "", R.raw.fluidly_1));
        arraylistNombreMelodias.add("Fluidly KingBeat");

        arraylistMusicaEncontrada.add(new Songs(1, "Fluidly KingBeat", "", R.raw.fluidly_2));
        arraylistNombreMelodias.add("Fluidly Caps");

        arraylistMusicaEncontrada.add(new Songs(2, "Fluidly KingBeat", "", R.raw.fluidly_3));
        arraylistNombreMelodias.add("Fluidly Curious");

        arraylistMusicaEncontrada.add(new Songs(3, "Fluidly KingBeat", "", R.raw.fluidly_4));
        arraylistNombreMelodias.add("Fluidly Vortex");

        arrayAlarmas = new ArrayList<>();

        // If no saved list can be read, arrayAlarmas stays the empty list created just above.
        leerAlarmasDeDisco();

        // The getHora call below is only a probe: if the loaded template is null it throws, and
        // the catch puts a default 22:22 alarm with melody 1 in its place.
        preferenciasAlarma = getSavedObjectFromPreference(this, "mPreference", "mObjectKey");

        try {
            String temp = preferenciasAlarma.getHora();
        } catch (Exception e) {
            preferenciasAlarma = new Alarmas("22:22", true, true, true, true, true, true, true, true,
                    arraylistMusicaEncontrada.get(1).getSongTitle(), arraylistMusicaEncontrada.get(1).getmPath(),
                    arraylistMusicaEncontrada.get(1).getRaw());
        }

        // ItemAdapter receives arrayAlarmas as read from disk above; the accept handler refreshes
        // it after changes with notifyDataSetChanged.
        listView = (ListView) findViewById(R.id.listViewAlarmas);
        adapter = new ItemAdapter(this, arrayAlarmas);
        listView.setAdapter(adapter);

        lblGrados = (TextView) findViewById(R.id.lblGrados);
        lblGradosConf = (TextView) findViewById(R.id.lblGradosConf);
        txtHoraActualModificando = (TextView) findViewById(R.id.txtHoraActualModificando);
        txtMinutosActualModificando = (TextView) findViewById(R.id.txtMinutosActualModificando);
        txtPuntosActualModificando = (TextView) findViewById(R.id.txtPuntosHoraActualModificando);

        lblPMConf = (TextView) findViewById(R.id.lblPMConf);
        txtPMActualModificando = (TextView) findViewById(R.id.txtPMACtjualModificando);
        lblPM = (TextView) findViewById(R.id.lblPM);

        // getDisplayLanguage names the language in the device's default locale, so a Spanish
        // device yields "español"; every other language falls back to English.
        Locale locale = Locale.getDefault();
        String lenguaje = locale.getDisplayLanguage();

        if (lenguaje.equals("español")) {
            idioma = "es";
        } else {
            idioma = "en";
        }

        if (idioma.equals("en"))
        {
            despertar = despertarIngles;
        }
        if (idioma.equals("en")) {
            lblPM.setVisibility(View.VISIBLE);
            txtPMActualModificando.setVisibility(View.VISIBLE);
            lblPMConf.setVisibility(View.VISIBLE);
        } else {
            lblPM.setVisibility(View.INVISIBLE);
            txtPMActualModificando.setVisibility(View.INVISIBLE);
            lblPMConf.setVisibility(View.INVISIBLE);

            // In Spanish the AM/PM labels are hidden and given zero width so they take no room
            // next to the hour and minutes.
            lblPM.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtPMActualModificando.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
            lblPMConf.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        lblMinutosConf = (TextView) findViewById(R.id.lblMinutosConf);
        puntosHoraConf = (TextView) findViewById(R.id.puntosHoraConf);
        lblMinutos = (TextView) findViewById(R.id.lblMinutos);
        puntosHora = (TextView) findViewById(R.id.puntosHora);
        txtTiempoAlarma2 = (TextView) findViewById(R.id.txtTiempoAlarma2);
        txtLabelMusicaAnillo = (TextView) findViewById(R.id.txtLabelMusicaAnillo);

        RelativeLayout layoutToast = (RelativeLayout) findViewById(R.id.layoutToast);
        mensajeToast = new MiToast(context, layoutToast);

        handlerModificarDesdeSlideView = new Handler();

        // Polls until an alarm is chosen for editing from the list, then opens the edit view
        rModificarDesdeSlideView = new Runnable() {
            public void run() {
                // Once the flag is seen the runnable stops reposting itself; salirModificarAlarma
                // starts the poll again when the edit ends.
                if (modificarDesdeSlide == true) {
                    imgMarcador.setVisibility(View.INVISIBLE);
                    ocultaAlarmas();
                    muestraBotonesAceptar();
                    ocultaLayoutMuestraOpciones();
                    imgInfo.setVisibility(View.INVISIBLE);
                    layoutConfHora.setVisibility(View.VISIBLE);
                    layoutHoraActualModificando.setVisibility(View.VISIBLE);
                    layoutHora.setVisibility(View.INVISIBLE);
                    // Set before actualizaOpcionesAlarma so that the ring touch listener, seeing
                    // 1, does not reload the template over the alarm just loaded from the list.
                    modificandoAlarma=1;
                    actualizaOpcionesAlarma();
                } else {
                    handlerModificarDesdeSlideView.postDelayed(this, 100);
                }
            }
        };

        // First check 1 ms after creation, then every 100 ms until an edit is requested.
        handlerModificarDesdeSlideView.postDelayed(rModificarDesdeSlideView, 1);

        String font_path = "fonts/roboto.ttf";
        Typeface TF = Typeface.createFromAsset(getAssets(), font_path);

        String font_path3 = "fonts/Thin1.ttf";
        Typeface TF3 = Typeface.createFromAsset(getAssets(), font_path3);

        lblGrados.setTypeface(TF3);
        lblMinutos.setTypeface(TF3);
        puntosHora.setTypeface(TF3);
        lblGradosConf.setTypeface(TF3);
        lblMinutosConf.setTypeface(TF3);
        puntosHoraConf.setTypeface(TF3);
        txtLabelMusicaAnillo.setTypeface(TF);
        txtHoraActualModificando.setTypeface(TF3);
        txtMinutosActualModificando.setTypeface(TF3);

        complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref",
                MODE_PRIVATE);

        anillo1 = (ImageView) findViewById(R.id.imgAnillo1);
        lblGrados.getLocationOnScreen(coordsLblGrados);
        imgFondo = (ImageView) findViewById(R.id.imgFondo);

        imgMarcador = (ImageView) findViewById(R.id.imgMarcador);
        imgMuestraOpciones = (ImageView) findViewById(R.id.imgMuestraOpciones);
        imgModoDia = (ImageView) findViewById(R.id.imgModoDia);
        imgEfecto2 = (ImageView) findViewById(R.id.imgefecto2);
        imgFondoseleccionMusica = (ImageView) findViewById(R.id.imgFondoSeleccionMusica);
        imgOpcionesAlarma = (ImageView) findViewById(R.id.imgOpcionesAlarma);
        imgOpcionesAlarmaCancelar = (ImageView) findViewById(R.id.imgOpcionesAlarmaCancelar);
        imgCambioColor = (ImageView) findViewById(R.id.imgCambioColor);

        layoutCambioColor = (LinearLayout) findViewById(R.id.layoutCambioColor);

        layoutHora = (LinearLayout) findViewById(R.id.layoutHora);
        layoutConfHora = (LinearLayout) findViewById(R.id.layoutConfHora);
        layoutHoraActualModificando = (LinearLayout) findViewById(R.id.layoutHoraActualModificando);

        layoutBarraLateral = (RelativeLayout) findViewById(R.id.layoutBarraLateral);
        layoutMenuLateral = (RelativeLayout) findViewById(R.id.layoutMenuLateral);
        // -500 px is the closed position of the side menu; ocultaMenuLateral animates back to the
        // same value, so both must change together.
        layoutMenuLateral.setX(-500);
        layoutContenido = (RelativeLayout) findViewById(R.id.layoutContenido);

        layoutBotonesAceptar = (RelativeLayout) findViewById(R.id.layoutBotonesAceptar);
        layoutBotonesAceptar.setVisibility(View.INVISIBLE);
        layoutAbajo = (RelativeLayout) findViewById(R.id.layoutAbajo);
        imgInfo = (ImageView) findViewById(R.id.imgInfo);

        layoutMuestraOpciones = (RelativeLayout) findViewById(R.id.layoutMuestraOpciones);

        layoutAlarmas = (RelativeLayout) findViewById(R.id.layoutAlarmas);
        // Zero-duration moves park the alarm list and options panels just below the screen, where
        // their open animations start from.
        layoutAlarmas.animate().y(height).setDuration(0).start();

        layoutOpcionesAlarma = (RelativeLayout) findViewById(R.id.layoutOpcionesAlarma);
        layoutOpcionesAlarma.animate().y(height).setDuration(0).start();

        imgFondoAlarmas = (ImageView) findViewById(R.id.imgFondoAlarmas);

        layoutRanillo = (RelativeLayout) findViewById(R.id.layoutRAnillo);

        imgMarcador.setVisibility(View.INVISIBLE);

        layoutConfHora.setVisibility(View.INVISIBLE);
        layoutHoraActualModificando.setVisibility(View.INVISIBLE);

        // The options content is inflated into layoutOpcionesAlarma before the views inside it,
        // such as imgFondoOpcionesAlarmas and the day buttons, are looked up.
        View child = View.inflate(context, R.layout.opciones_alarmas, null);
        child.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        layoutOpcionesAlarma.addView(child);

        imgFondoOpcionesAlarmas = (ImageView) findViewById(R.id.imgFondoOpcionesAlarmas);
        // Tinted with the theme index as it stands before the saved preference is read; the block
        // after leePreferenciasDeDisco repaints it with the saved colour.
        imgFondoOpcionesAlarmas.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);

        btnMusica = (LinearLayout) findViewById(R.id.btnMusica);
        btnDespertar = (LinearLayout) findViewById(R.id.btnDespertar);

        txtTituloMusica = (TextView) findViewById(R.id.txtTituloMusica);
        txtTituloPuzle = (TextView) findViewById(R.id.txtTituloPuzle);

        txtTituloMusica.setTypeface(TF);
        txtTituloPuzle.setTypeface(TF);

        layoutSeleccion = (RelativeLayout) findViewById(R.id.layoutSeleccion);
        layoutDespertar = (RelativeLayout) findViewById(R.id.layoutDespertar);

        imgInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, MyIntro.class);
                startActivity(i);
            }
        });

        // A null click listener still marks the view clickable, so taps on the options background
        // are consumed instead of reaching views behind it.
        LinearLayout layoutFondoOpciones = (LinearLayout) findViewById(R.id.layoutFondoOpciones);
        layoutFondoOpciones.setOnClickListener(null);

        imgAceptarAlarma = (ImageView) findViewById(R.id.imgAceptarAlarma);
        // These helpers need layoutSeleccion, layoutDespertar, the title views and height, so they
        // run only after the lookups above; activaBotonesDias also writes the day flags of
        // modificarAlarmaClase.
        construyeSlideViewMusica();
        construyeDespertar();
        funcionSeleccionMusica();
        funcionSeleccionDespertar();
        activaBotonesDias();
        activaIconoAlarmaTray();
        activarHora();
        activaReflejosAnillo();

        // The theme swipe threshold is a third of this width value.
        int anchoPantalla = getResources().getConfiguration().screenWidthDp;

        // Single-element arrays let the anonymous ring listener below change these values, since a
        // captured local must be effectively final.
        int[] grados = new int[1];
        int indice[] = new int[1];
        long saltoEnGradosTemp[] = new long[1];
        float saltoEnGrados[] = new float[1];
        int posInicialAnillo[] = new int[1];
        int vibrarCadaMinuto[] = new int[1];

        vibrarCadaMinuto[0] = 0;
        // Starting divisor for drag speed; the first drag event replaces it.
        indice[0] = 400;

        preferenciasUser = new ArrayList<>();
        // An empty result, which a plain IOException in the read leaves behind, is padded with
        // theme 0 so element 0 always exists.
        leePreferenciasDeDisco();
        if (preferenciasUser.size() == 0)
            preferenciasUser.add(0);
        // Element 0 of preferenciasUser is the saved theme index, an index into the ten-entry
        // colour tables.
        colorActual = preferenciasUser.get(0);
        colorAnterior = coloresFondos[preferenciasUser.get(0)];

        imgFondoAlarmas.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgMuestraOpciones.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgModoDia.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgInfo.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgFondoseleccionMusica.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        anillo1.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgMarcador.getDrawable().setColorFilter(coloresFondosAlpha2[colorActual], PorterDuff.Mode.MULTIPLY);
        imgFondo.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgEfecto2.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgFondoOpcionesAlarmas.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgAceptarAlarma.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgOpcionesAlarma.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgOpcionesAlarmaCancelar.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        imgCambioColor.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);

        ImageView imgAnimaBotonMic = (ImageView) findViewById(R.id.imgAnimaBotonMic);
        imgAnimaBotonMic.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);

        // Stores false under despertarActivo in the default preferences on every start.
        setDespertarActivo(false);

        imgOpcionesAlarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutAbajo.setVisibility(RelativeLayout.INVISIBLE);
                muestraOpcionesAlarma();
            }
        });

        imgOpcionesAlarmaCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutAbajo.setVisibility(RelativeLayout.VISIBLE);
                ocultaOpcionesAlarma();
                salirModificarAlarma();

            }
        });

        // A right swipe of more than 100 px, measured from press to release, opens the side menu;
        // left and shorter swipes are ignored. Returning true claims the gesture so ACTION_UP is
        // delivered.
        layoutBarraLateral.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        slideBarraX1 = arg1.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        slideBarraX2 = arg1.getX();
                        float deltaX = slideBarraX2 - slideBarraX1;
                        if (Math.abs(deltaX) > 100) {
                            if (slideBarraX2 > slideBarraX1) {
                                muestraMenuLateral();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The mirror gesture: a left swipe of more than 100 px closes the menu.
        layoutMenuLateral.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        slideMenuLateralX1 = arg1.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        slideMenuLateralX2 = arg1.getX();
                        float deltaX = slideMenuLateralX2 - slideMenuLateralX1;
                        if (Math.abs(deltaX) > 100) {
                            if (!(slideMenuLateralX2 > slideMenuLateralX1)) {
                                ocultaMenuLateral();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        imgModoDia.setVisibility(View.VISIBLE);
        layoutMuestraOpciones.setVisibility(View.VISIBLE);
        imgInfo.setVisibility(View.VISIBLE);

        // Toggles a day theme: the current index is remembered in colorAnteriorModoDia and theme 0
        // is applied; the next tap restores it. The day theme is never written to
        // preferenciasUser.
        imgModoDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modoDia == false) {
                    colorAnteriorModoDia = colorActual;
                    modoDia = true;
                    colorActual = 0;
                    cambiaColorFondo(0);
                } else {
                    modoDia = false;
                    colorActual = colorAnteriorModoDia;
                    cambiaColorFondo(colorAnteriorModoDia);
                }
            }
        });

        // Opens the alarm list only when there is at least one alarm and it is closed; the ring
        // starts following the sensor, the top icons hide, and the clock runnable is cleared and
        // restarted 600 ms later.
        imgMuestraOpciones.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                retrasaReflejoAnillo();
                if (arrayAlarmas.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.nohayalarmas, Toast.LENGTH_SHORT).show();
                } else {
                    if (alarmasDesplegadas == 0) {
                        activaMovimientoAnillo();
                        layoutAlarmas.setAlpha(1);
                        imgMuestraOpciones.setVisibility(View.INVISIBLE);
                        imgModoDia.setVisibility(View.INVISIBLE);
                        imgInfo.setVisibility(View.INVISIBLE);
                        layoutMuestraOpciones.setVisibility(View.INVISIBLE);
                        layoutAlarmas.animate().y(0).setStartDelay(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                        alarmasDesplegadas = 1;
                        handlerReloj.removeCallbacksAndMessages(null);
                        handlerReloj.postDelayed(rReloj, 600);
                    }
                }
            }
        });

        // Horizontal swipes cycle through the background colours
        layoutCambioColor.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {

                    // ACTION_MOVE only records the latest point; the decision waits for ACTION_UP,
                    // which compares it with the press point.
                    case MotionEvent.ACTION_MOVE:
                        endX = (int) arg1.getX();
                        endY = (int) arg1.getY();
                        return false;

                    case MotionEvent.ACTION_DOWN:
                        startX = (int) arg1.getX();
                        startY = (int) arg1.getY();
                        break;


                    case MotionEvent.ACTION_UP:
                        // Example with 360 as the width value: a release more than 120 to the
                        // right of the press moves to the next theme, wrapping 9 to 0; more than
                        // 120 to the left moves back, wrapping 0 to 9.
                        if (endX - startX > anchoPantalla / 3) {
                            // In day mode a swipe either way only leaves day mode; the break skips
                            // the save, so the stored theme is unchanged.
                            if (modoDia == true) {
                                modoDia = false;
                                colorActual = colorAnteriorModoDia;
                                cambiaColorFondo(colorAnteriorModoDia);
                                break;
                            } else {
                                colorActual++;
                                if (colorActual > coloresFondos.length - 1) {
                                    colorActual = 0;
                                }
                                cambiaColorFondo(colorActual);
                            }
                        }
                        if (endX - startX < (anchoPantalla / 3) * -1) {
                            if (modoDia == true) {
                                modoDia = false;
                                colorActual = colorAnteriorModoDia;
                                cambiaColorFondo(colorAnteriorModoDia);
                                break;
                            } else {
                                colorActual--;
                                if (colorActual < 0) {
                                    colorActual = coloresFondos.length - 1;
                                }
                                cambiaColorFondo(colorActual);
                            }
                        }
                        // Any release outside day mode saves the theme, even when the swipe was
                        // too short to change it.
                        preferenciasUser.set(0, colorActual);
                        salvaPreferenciasEnDisco();
                        break;
                }
                return true;
            }
        });

        animaEfectos2();

        try {
            actualizatxtProximaAlarma();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        anillo1.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // While the side menu is open a ring touch only closes it; returning false stops
                // the rest of the gesture reaching this listener.
                if (desplegadoMenuLateral == true) {
                    ocultaMenuLateral();
                    return false;
                }

                final int index = event.getActionIndex();
                final int action = event.getActionMasked();
                final int pointerId = event.getPointerId(index);

                retrasaReflejoAnillo();

                // The first touch of an edit loads the template alarm into the controls and closes
                // the melody list; later touches keep the time being set.
                if (modificandoAlarma == 0) {
                    actualizaOpcionesAlarma();
                    ocultaLayoutSeleccionMusica();
                }
                modificandoAlarma = 1;
                layoutConfHora.setVisibility(View.VISIBLE);
                layoutHoraActualModificando.setVisibility(View.VISIBLE);
                imgMarcador.setVisibility(View.VISIBLE);
                layoutHora.setVisibility(View.INVISIBLE);
                imgInfo.setVisibility(View.INVISIBLE);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        final LinearLayout layoutPrincipalAnillo = (LinearLayout) findViewById(R.id.layoutPrincipalAnillo);
                        layoutPrincipalAnillo.clearAnimation();

                        desactivaMovimientoAnillo();

                        // Press time, used to tell a short tap (under 150 ms) from a drag.
                        saltoEnGradosTemp[0] = System.currentTimeMillis();
                        if (mVelocityTracker == null) {
                            mVelocityTracker = VelocityTracker.obtain();
                        } else {
                            mVelocityTracker.clear();
                        }
                        mVelocityTracker.addMovement(event);

                        int xa = (int) event.getX();
                        int ya = (int) event.getY();

                        int x1a = (int) anillo1.getPivotX();
                        int y1a = (int) anillo1.getPivotY();

                        // angleOf works in screen coordinates, where y grows downward, so 0 lies
                        // right of the pivot and 90 below it; adding 90 gives both the marker
                        // rotation and posInicialAnillo, which then ranges from 90 to 449.
                        int a = (int) angleOf(x1a, y1a, xa, ya);

                        imgMarcador.setRotation(a + 90);
                        imgMarcador.setVisibility(View.VISIBLE);

                        posInicialAnillo[0] = a + 90;

                        ocultaLayoutMuestraOpciones();
                        ocultaLayoutSeleccionDespertar();
                        ocultaLayoutSeleccionMusica();

                        // With the options panel open this touch just closes it; zeroing the press
                        // time makes the later tap test fail, so closing the panel never also
                        // steps the time.
                        if (opcionesDesplegadas == true) {
                            ocultaOpcionesAlarma();
                            saltoEnGradosTemp[0] = 0;
                        } else {
                            ocultaBotonesAceptar();

                            anillo1.clearAnimation();
                            // The ring returns to normal size while held; release enlarges it to
                            // 1.1 again.
                            anillo1.animate().scaleX(1f).scaleY(1f).setStartDelay(150).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
                            imgMarcador.animate().scaleX(1).scaleY(1).setStartDelay(150).setDuration(400).start();
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        // A short tap on a quadrant of the ring steps minutes by 10 or hours by 1
                        if ((System.currentTimeMillis() - saltoEnGradosTemp[0]) < 150) {

                            // Quadrants in screen terms: below-right (90, 180] takes 10 minutes
                            // off, above-right [360, 450] adds 10, above-left [270, 360) adds an
                            // hour, below-left (180, 270) takes an hour off; exactly 90, straight
                            // right, matches none. Example: 14:05 tapped below-right gives 5 - 10
                            // = -5, wrapped to 13:55.
                            if (posInicialAnillo[0] > 90 && posInicialAnillo[0] <= 180) {
                                minutoTempo = minutoTempo - 10;
                                if (minutoTempo < 0) {
                                    minutoTempo = minutoTempo + 60;
                                    contador = minutoTempo;
                                    horaTempo = horaTempo - 1;
                                }
                                if (horaTempo < 0) horaTempo = 23;

                                animaMinutos();
                            }

                            if (posInicialAnillo[0] >= 360 && posInicialAnillo[0] <= 450) {
                                minutoTempo = minutoTempo + 10;
                                if (minutoTempo > 59) {
                                    minutoTempo = minutoTempo - 60;
                                    contador = minutoTempo;
                                    horaTempo = horaTempo + 1;
                                }
                                if (horaTempo > 23) horaTempo = 0;

                                animaMinutos();
                            }

                            if (posInicialAnillo[0] < 360 && posInicialAnillo[0] >= 270) {
                                horaTempo = horaTempo + 1;
                                if (horaTempo > 23) horaTempo = 0;

                                animaHoras();
                            }

                            if (posInicialAnillo[0] < 270 && posInicialAnillo[0] > 180) {
                                horaTempo = horaTempo - 1;
                                if (horaTempo < 0) horaTempo = 23;

                                animaHoras();
                            }

                            // Keeps the drag accumulator in step with the tapped minutes, so a
                            // following drag continues from here.
                            contador = minutoTempo;

                            if (idioma.equals("en")) {
                                lblGradosConf.setText(modificarAlarmaClase.dameHoraPM(String.valueOf(horaTempo)));
                                if (modificarAlarmaClase.isPM())
                                    lblPMConf.setText("PM");
                                else
                                    lblPMConf.setText("AM");
                            } else {
                                lblGradosConf.setText(Integer.toString(horaTempo));
                            }

                            if (minutoTempo < 10) {
                                lblMinutosConf.setText("0" + Integer.toString(minutoTempo));
                            } else {
                                lblMinutosConf.setText(Integer.toString(minutoTempo));
                            }
                        }

                        // Release always ends with the ring enlarged, the marker hidden, the
                        // confirm buttons shown and the ring label refreshed, whether the gesture
                        // was a tap or a drag.
                        anillo1.clearAnimation();
                        anillo1.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
                        imgMarcador.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
                        imgMarcador.setVisibility(View.INVISIBLE);
                        muestraBotonesAceptar();
                        animacionAnilloTerminada = false;
                        layoutRanillo.clearAnimation();
                        actualizaLabelAnillo();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Moves within 150 ms of the press are ignored so a tap does not also
                        // become a small drag.
                        if ((System.currentTimeMillis() - saltoEnGradosTemp[0]) < 150) {
                            return true;
                        }

                        mVelocityTracker.addMovement(event);
                        // Velocities come in pixels per second; their X and Y magnitudes are
                        // summed into one speed.
                        mVelocityTracker.computeCurrentVelocity(1000);

                        float velocityX2 = VelocityTrackerCompat.getXVelocity(mVelocityTracker, pointerId);
                        float velocityY2 = VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);

                        if (velocityY2 < 0) {
                            velocityY2 = velocityY2 * -1;
                        }
                        if (velocityX2 < 0) {
                            velocityX2 = velocityX2 * -1;
                        }
                        float velocity = velocityY2 + velocityX2;

                        // Faster drags move the minutes in bigger steps
                        if (velocity > 4000) {
                            indice[0] = 200;
                        } else if (velocity > 2000) {
                            indice[0] = 1000;
                        } else if (velocity > 800) {
                            indice[0] = 2500;
                        } else {
                            indice[0] = 5500;
                        }

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        int x1 = (int) anillo1.getPivotX();
                        int y1 = (int) anillo1.getPivotY();

                        grados[0] = (int) angleOf(x1, y1, x, y);

                        imgMarcador.setRotation(grados[0] + 90);

                        // Near the 0/360 seam the angle jumps between 359 and 0, which would read
                        // as a turn the wrong way; events there only reset the reference angle.
                        if (grados[0] == 359 || grados[0] == 0 || grados[0] == 1) {
                            gradosGiradosDesde = grados[0];
                            return true;
                        }

                        // A growing angle is clockwise on screen and moves the time forward; a
                        // shrinking one moves it back.
                        if (gradosGiradosDesde < grados[0]) {
                            saltoEnGrados[0] = grados[0] - gradosGiradosDesde;

                            // Each event moves contador by speed divided by indice[0]. Example: at
                            // 3000 px/s the divisor is 1000, so one event adds 3 minutes; at 500
                            // px/s the divisor is 5500 and one event adds about 0.09, so several
                            // events make one minute.
                            contador = contador + velocity / indice[0];
                            minutoTempo = (int) contador;

                            // Passing 59 does not carry the remainder: minutes restart at 0 and
                            // the hour steps up, wrapping 23 to 0.
                            if (minutoTempo > 59) {
                                minutoTempo = 0;
                                contador = 0;
                                horaTempo = horaTempo + 1;
                            }
                            if (horaTempo > 23) {
                                horaTempo = 0;
                            }

                            gradosGiradosDesde = grados[0];
                            if (idioma.equals("en")) {
                                lblGradosConf.setText(modificarAlarmaClase.dameHoraPM(String.valueOf(horaTempo)));
                                if (modificarAlarmaClase.isPM())
                                    lblPMConf.setText("PM");
                                else
                                    lblPMConf.setText("AM");
                            } else {
                                lblGradosConf.setText(Integer.toString(horaTempo));
                            }

                            if (minutoTempo < 10) {
                                lblMinutosConf.setText("0" + Integer.toString(minutoTempo));
                            } else {
                                lblMinutosConf.setText(Integer.toString(minutoTempo));
                            }
                            if (minutoTempo != vibrarCadaMinuto[0]) {

                                vibrarCadaMinuto[0] = minutoTempo;
                            }
                            return true;
                        } else if (gradosGiradosDesde > grados[0]) {
                            saltoEnGrados[0] = gradosGiradosDesde - grados[0];
                            contador = contador - velocity / indice[0];
                            minutoTempo = (int) contador;

                            // Going below 0 restarts at 59 and steps the hour down, wrapping 0 to
                            // 23.
                            if (minutoTempo < 0) {
                                minutoTempo = 59;
                                contador = 59;
                                horaTempo = horaTempo - 1;
                            }
                            if (horaTempo < 0) {
                                horaTempo = 23;
                            }

                            gradosGiradosDesde = grados[0];

                            if (idioma.equals("en")) {
                                lblGradosConf.setText(modificarAlarmaClase.dameHoraPM(String.valueOf(horaTempo)));
                                if (modificarAlarmaClase.isPM())
                                    lblPMConf.setText("PM");
                                else
                                    lblPMConf.setText("AM");
                            } else {
                                lblGradosConf.setText(Integer.toString(horaTempo));
                            }

                            if (minutoTempo < 10) {
                                lblMinutosConf.setText("0" + Integer.toString(minutoTempo));
                            } else {
                                lblMinutosConf.setText(Integer.toString(minutoTempo));
                            }

                            if (minutoTempo != vibrarCadaMinuto[0]) {
                                vibrarCadaMinuto[0] = minutoTempo;
                            }
                        }

                        return true;
                }

                return true;
            }
        });

        // Confirms the time on the ring. With premium false and an alarm already listed, only the
        // premium panel opens.
        imgAceptarAlarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((arrayAlarmas.size() > 0) && (premium == false)) {
                    muestraPremium();
                } else {


                    // The hour is written unpadded and the minutes padded, e.g. 7 and 5 give
                    // "7:05"; actualizaOpcionesAlarma and eliminaAlarmaSiExiste rely on this text.
                    if (minutoTempo < 10) {
                        modificarAlarmaClase.setHora(horaTempo + ":0" + minutoTempo);
                    } else {
                        modificarAlarmaClase.setHora(horaTempo + ":" + minutoTempo);
                    }
                    modificarAlarmaClase.setEstado(true);

                    String h;
                    if (minutoTempo < 10) {
                        h = horaTempo + ":0" + minutoTempo + ":00";
                    } else {
                        h = horaTempo + ":" + minutoTempo + ":00";
                    }

                    // The "HH:mm" pattern parses only the start of h and ignores the trailing
                    // ":00"; the Date falls on the epoch day, the same day dameHoraActual uses, so
                    // dameDiferencia compares time of day only.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                    Date date = null;
                    try {
                        date = sdf.parse(h);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    modificarAlarmaClase.setTime(date);

                    ocultaLayoutSeleccionMusica();
                    ocultaLayoutSeleccionDespertar();

                    // A list edit overwrites entry nAlarmaModificando in place and keeps its IDs;
                    // a new alarm gets two fresh IDs from dameUniqueID.
                    if (modificarDesdeSlide == true) {
                        arrayAlarmas.set(nAlarmaModificando, modificarAlarmaClase);
                        Toast.makeText(MainActivity.this, getString(R.string.alarmaactualizada) + " " +
                                modificarAlarmaClase.dameHoraEnPm(modificarAlarmaClase.getHora()), Toast.LENGTH_SHORT).show();
                        modificarDesdeSlide = false;
                    } else {
                        modificarAlarmaClase.setUniqueID(dameUniqueID());
                        modificarAlarmaClase.setUniqueIDPosponer(dameUniqueID());

                        // Any listed alarm with the same "H:mm" text has its system alarms and
                        // notification cancelled and is removed before the new one is added.
                        eliminaAlarmaSiExiste(modificarAlarmaClase.getHora());

                        arrayAlarmas.add(modificarAlarmaClase);
                        Toast.makeText(MainActivity.this, getString(R.string.nuevalarmaactivada) + " " +
                                modificarAlarmaClase.dameHoraEnPm(modificarAlarmaClase.getHora()), Toast.LENGTH_SHORT).show();
                    }

                    try {
                        // dameDiferencia turns the chosen time into milliseconds from now, adding
                        // a day when that time has already passed today.
                        modificarAlarmaClase.setAlarma(context, dameDiferencia(modificarAlarmaClase.getTime()), modificarAlarmaClase.getUniqueID());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Keeps the list in the order defined by the Alarmas comparison.
                    Collections.sort(arrayAlarmas);

                    // The adapter refresh is debounced: a pending refresh is pushed back another
                    // second, and the runnable clears htemp when it runs so the next confirm
                    // creates a new one.
                    if (htemp != null) {
                        htemp.removeCallbacks(rTemp);
                        htemp.postDelayed(rTemp, 1000);
                    } else {
                        htemp = new Handler();
                        rTemp = new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                htemp = null;
                            }
                        };
                        htemp.postDelayed(rTemp, 1000);
                    }

                    // The confirmed alarm becomes the stored template, so the next new alarm
                    // starts with its time, days, melody and mode.
                    saveObjectToSharedPreference(MainActivity.this, "mPreference", "mObjectKey", modificarAlarmaClase);
                    salirModificarAlarma();

                    // Same debounce for the disk write: a pending write is pushed back to 500 ms
                    // from now; otherwise salvaAlarmasEnDisco schedules one and refreshes the
                    // countdown text.
                    if (hSalvaAlarmasEnDisco != null) {
                        hSalvaAlarmasEnDisco.removeCallbacks(rSalvaAlarmasEnDisco);
                        hSalvaAlarmasEnDisco.postDelayed(rSalvaAlarmasEnDisco, 500);
                    } else {
                        try {
                            salvaAlarmasEnDisco();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });

        // Client for the app-indexing calls made in onStart and onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Remembers whether the sensor was moving the ring, so the return to rest and the icon
        // restore below run once when following stops, not every 50 ms.
        final boolean anilloEnMovimiento[] = new boolean[1];
        anilloEnMovimiento[0] = false;

        final LinearLayout layoutPrincipalAnillo = (LinearLayout) findViewById(R.id.layoutPrincipalAnillo);
        movAnillo = new Movimiento(context);

        // Moves the ring with the device sensor while it is enabled
        hMov = new Handler();
        rMovAnillo = new Runnable() {
            public void run() {

                if (movimientoAnillo == true) {
                    anilloEnMovimiento[0] = true;
                    float movY = 0;
                    try {
                        movY = movAnillo.valorMovY();
                    } catch (Exception e) {

                    }

                    float movX = 0;
                    try {
                        movX = movAnillo.valorMovX();
                    } catch (Exception e) {

                    }

                    // Maps sensor values to a position: y = 70 + (-movY - 2) * 7 and x = 15 - (5 -
                    // movX) * 3. Example: movY 0 and movX 5 give y 56 and x 15. A failed read
                    // leaves that axis at 0.
                    layoutPrincipalAnillo.animate().y(70 + (-movY - 2) * 7).x(15 - (5 - movX) * 3).setDuration(200).start();
                }

                // Runs once when following stops: the ring goes back to 0, 0 and the top icons,
                // hidden while a panel was open, come back.
                if (movimientoAnillo == false && anilloEnMovimiento[0] == true) {
                    final LinearLayout layoutPrincipalAnillo = (LinearLayout) findViewById(R.id.layoutPrincipalAnillo);
                    layoutPrincipalAnillo.animate().x(0).y(0).setDuration(300).setStartDelay(0).start();
                    anilloEnMovimiento[0] = false;

                    imgMuestraOpciones.setVisibility(RelativeLayout.VISIBLE);
                    imgModoDia.setVisibility(RelativeLayout.VISIBLE);
                    layoutMuestraOpciones.setVisibility(RelativeLayout.VISIBLE);
                    imgInfo.setVisibility(RelativeLayout.VISIBLE);
                }
                hMov.postDelayed(this, 50);

            }
        };
        // First run one second after creation, then every 50 ms until onDestroy removes it.
        hMov.postDelayed(rMovAnillo, 1000);
        RelativeLayout layoutActivityMain = (RelativeLayout) findViewById(R.id.activity_main);
        ordenesVoz = new OrdenesView(this, layoutActivityMain);
    }

    /**
     * Matches listed alarms on the hora text of modificarAlarmaClase; for each match the system
     * alarms under both of its IDs and the notification under its second ID are cancelled before
     * the entry is removed.
     */
    private void eliminaAlarmaSiExiste(String s) {
        for (int p = 0; p < arrayAlarmas.size(); p++) {

            if (arrayAlarmas.get(p).getHora().equals(modificarAlarmaClase.getHora())) {
                modificarAlarmaClase.cancelAlarma(context, arrayAlarmas.get(p).getUniqueID());
                modificarAlarmaClase.cancelAlarma(context, arrayAlarmas.get(p).getUniqueIDPosponer());
                cancelaNotificacionPosponer(arrayAlarmas.get(p).getUniqueIDPosponer());
                arrayAlarmas.remove(p);
            }

        }
    }

    /**
     * Sends the side menu back to x = -500 and clears the open flag at once, before the animation
     * ends.
     */
    private void ocultaMenuLateral() {
        layoutMenuLateral.animate().x(-500).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        desplegadoMenuLateral = false;
    }


    private void muestraMenuLateral() {
        layoutMenuLateral.animate().x(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        desplegadoMenuLateral = true;
    }

    /**
     * Pulses the minutes label to 1.05 and back; the listener is removed on the way back so the
     * return animation does not start another pulse.
     */
    private void animaMinutos() {
        lblMinutosConf.animate().scaleY(1.05f).scaleX(1.05f).setDuration(100).setListener(new ValueAnimator.AnimatorListener() {
            @Override

            public void onAnimationEnd(Animator animation) {
                lblMinutosConf.animate().scaleY(1f).scaleX(1f).setDuration(100).setListener(null).start();
            }

            @Override
            public void onAnimationStart(Animator animation) {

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
     * Same pulse for the hour label.
     */
    private void animaHoras() {
        lblGradosConf.animate().scaleY(1.05f).scaleX(1.05f).setDuration(100).setListener(new ValueAnimator.AnimatorListener() {
            @Override

            public void onAnimationEnd(Animator animation) {
                lblGradosConf.animate().scaleY(1f).scaleX(1f).setDuration(100).setListener(null).start();
            }

            @Override
            public void onAnimationStart(Animator animation) {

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
     * Serialises the object to JSON with the Exclude strategy applied both ways and stores it with
     * commit, which writes synchronously. The store is this activity's own preferences under key
     * "preferenciasuserpremium", the same slot getSavedObjectFromPreference reads.
     */
    public void saveObjectToSharedPreference(Context context, String preferenceFileName, String serializedObjectKey, Object object) {
        SharedPreferences mPrefs = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        Exclude ex = new Exclude();
        Gson gson = new GsonBuilder()
                .addDeserializationExclusionStrategy(ex)
                .addSerializationExclusionStrategy(ex)
                .create();
        String jsonString = gson.toJson(object);

        prefsEditor.putString("preferenciasuserpremium", jsonString);
        prefsEditor.commit();
    }

    /**
     * Reads the template alarm back. An empty stored string makes Gson return null, the getHora
     * probe then throws, and a default 7:22 alarm with melody 1 and mode 0 is built instead. The
     * result is also put in modificarAlarmaClase, and on the default path in preferenciasAlarma
     * too.
     */
    public Alarmas getSavedObjectFromPreference(Context context, String preferenceFileName, String preferenceKey) {

        SharedPreferences mPrefs = this.getPreferences(MODE_PRIVATE);
        Exclude ex = new Exclude();
        Gson gson = new GsonBuilder()
                .addDeserializationExclusionStrategy(ex)
                .addSerializationExclusionStrategy(ex)
                .create();

        String jsonString = mPrefs.getString("preferenciasuserpremium", "");
        Alarmas alarmasPrefs = gson.fromJson(jsonString, Alarmas.class);

        try {
            alarmasPrefs.getHora().equals(":");
        } catch (Exception e) {
            modificarAlarmaClase = new Alarmas("7:22", true, true, true, true, true, true, true, true,
                    arraylistMusicaEncontrada.get(1).getSongTitle(), arraylistMusicaEncontrada.get(1).getmPath(),
                    arraylistMusicaEncontrada.get(1).getRaw());
            modificarAlarmaClase.setDespertar(0);
            preferenciasAlarma = modificarAlarmaClase;
            alarmasPrefs = preferenciasAlarma;
            return alarmasPrefs;
        }
        modificarAlarmaClase = alarmasPrefs;
        return alarmasPrefs;
    }

    /**
     * Stores an alarm as JSON under a second key, "preferenciasuser", separate from the template
     * slot.
     */
    private void salvaPreferenciasAlarmaEnDisco(Alarmas modificarAlarmaClase) throws IOException {
        SharedPreferences mPrefs = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        Exclude ex = new Exclude();
        Gson gson = new GsonBuilder()
                .addDeserializationExclusionStrategy(ex)
                .addSerializationExclusionStrategy(ex)
                .create();
        String jsonString = gson.toJson(modificarAlarmaClase);

        prefsEditor.putString("preferenciasuser", jsonString);
        prefsEditor.commit();
    }

    /**
     * Reads that second key; a missing or empty value gives a default 22:22 alarm with melody 1.
     */
    private Alarmas leePreferenciasAlarmaEnDisco() {
        SharedPreferences mPrefs = this.getPreferences(MODE_PRIVATE);
        Exclude ex = new Exclude();
        Gson gson = new GsonBuilder()
                .addDeserializationExclusionStrategy(ex)
                .addSerializationExclusionStrategy(ex)
                .create();

        String jsonString = mPrefs.getString("preferenciasuser", "");
        Alarmas alarmasPrefs = gson.fromJson(jsonString, Alarmas.class);
        try {
            alarmasPrefs.getHora();
        } catch (Exception e) {
            alarmasPrefs = new Alarmas("22:22", true, true, true, true, true, true, true, true,
                    arraylistMusicaEncontrada.get(1).getSongTitle(), arraylistMusicaEncontrada.get(1).getmPath(),
                    arraylistMusicaEncontrada.get(1).getRaw());
        }
        return alarmasPrefs;
    }


    /**
     * Pushes the next shine to a random 10001 to 30000 ms from now: (int)(random * 20000) is 0 to
     * 19999, plus 10001. Ring touches and opening the list call it, so each interaction restarts
     * the wait.
     */
    private void retrasaReflejoAnillo() {
        int tiempoParaReflejo = (int) (Math.random() * 20000) + 10001;
        hReflejoAnillo.removeCallbacks(rReflejoAnillo);
        hReflejoAnillo.postDelayed(rReflejoAnillo, tiempoParaReflejo);
    }

    /**
     * Schedules the marker shine: it fades in while turning from a random start to finalReflejo
     * minus inicioReflejo, then fades out while turning to finalReflejo, and ends hidden with full
     * alpha restored. Each run schedules the next at a new random delay.
     */
    private void activaReflejosAnillo() {
        hReflejoAnillo = new Handler();
        rReflejoAnillo = new Runnable() {
            @Override
            public void run() {
                // Both angles are random whole degrees from 1 to 355.
                int inicioReflejo = (int) (Math.random() * 355) + 1;
                int finalReflejo = (int) (Math.random() * 355) + 1;
                int intermedioReflejo = finalReflejo - inicioReflejo;

                imgMarcador.setAlpha(0);
                imgMarcador.setVisibility(View.VISIBLE);
                imgMarcador.setRotation(inicioReflejo);

                imgMarcador.animate().rotation(intermedioReflejo).setDuration(500).alpha(1f).setListener(new ValueAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        imgMarcador.animate().rotation(finalReflejo).setDuration(500).alpha(0f).setListener(new ValueAnimator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                imgMarcador.setVisibility(View.INVISIBLE);
                                imgMarcador.setAlpha(1f);

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
                int tiempoParaReflejo = (int) (Math.random() * 20000) + 10001;
                hReflejoAnillo.postDelayed(rReflejoAnillo, tiempoParaReflejo);
            }
        };
        int tiempoParaReflejo = (int) (Math.random() * 20000) + 10001;
        hReflejoAnillo.postDelayed(rReflejoAnillo, tiempoParaReflejo);
    }


    /**
     * Takes the most significant 64 bits of a random UUID and keeps their low 32 bits through the
     * int cast.
     */
    private int dameUniqueID() {UUID myuuid = UUID.randomUUID();
        int highbits = (int) myuuid.getMostSignificantBits();
        return highbits;
    }


    /**
     * Refreshes the countdown text; salvaAlarmasEnDisco calls it right after scheduling the write.
     */
    private static void mandaAlarmaAlSistema() throws ParseException {

        actualizatxtProximaAlarma();
    }



    /**
     * Copies the next alarm time into proximaAlarma only when dameSiguienteAlarma gives a
     * non-negative value.
     */
    private static void averiguaProximaAlarma() throws ParseException {
        if (modificarAlarmaClase.dameSiguienteAlarma() >= 0) {
            proximaAlarma = modificarAlarmaClase.dameSiguienteAlarma();
        }
    }

    /**
     * Returns milliseconds from now to programada, both read as times on the epoch day; a time
     * already passed gets 86400000 ms, one day, added. Example: now 23:00 and alarm 07:00 gives
     * -16 h plus 24 h, so 8 h or 28800000 ms. The result is also stored in the static diferencia.
     */
    private long dameDiferencia(Date programada) throws ParseException {
        long ahora = dameHoraActual().getTime();
        long horaProgramada = programada.getTime();
        if (ahora > horaProgramada) {
            horaProgramada = horaProgramada + 86400000;
        }
        diferencia = horaProgramada - ahora;
        return diferencia;
    }

    /**
     * Rebuilds the countdown text from the next alarm of modificarAlarmaClase and sets the tray
     * flag. It touches txtTiempoAlarma2 and arrayAlarmas, so onCreate must have run and the call
     * must come on the main thread.
     */
    public static void actualizatxtProximaAlarma() throws ParseException {

        proximaAlarma = modificarAlarmaClase.dameSiguienteAlarma();
        diferencia = modificarAlarmaClase.dameDiferencia(new Date(proximaAlarma));

        // Splits the gap into whole days, hours and minutes. Example: 90061000 ms is 1 day
        // (86400000) with 3661000 left, that is 1 hour (3600000) with 61000 left, which is 1
        // minute; the English text reads "will sound in 1 day 1 hour 1 minute".
        int dias = (int) (diferencia / 86400000L);
        int restoDias = (int) (diferencia % 86400000L);
        int horas = restoDias / 3600000;
        int restohora = restoDias % 3600000;
        int minuto = restohora / 60000;
        String txtTemporal;

        String diatemp;
        String diastemp;
        String horatemp;
        String horastemp;
        String minutotemp;
        String minutostemp;
        String menosdeunminutotemp;

        Locale locale = Locale.getDefault();
        String lenguaje = locale.getDisplayLanguage();
        // Picks Spanish or English wording by the same display-language test as onCreate.
        if (lenguaje.equals("español")) {
            txtTemporal = "sonará en";

            diatemp = " día";
            diastemp = " días";
            horatemp = " hora";
            horastemp = " horas";
            minutotemp = " minuto";
            minutostemp = " minutos";

            menosdeunminutotemp = " menos de un minuto";
        } else {

            txtTemporal = "will sound in";

            diatemp = " day";
            diastemp = " days";
            horatemp = " hour";
            horastemp = " hours";
            minutotemp = " minute";
            minutostemp = " minutes";

            menosdeunminutotemp = "  less than a minute";
        }

        if (dias == 0) {
            txtTemporal = txtTemporal + "";
        } else if (dias == 1) {
            txtTemporal = txtTemporal + " " + dias + diatemp;
        } else if (dias > 1) {
            txtTemporal = txtTemporal + " " + dias + diastemp;
        }

        if (horas == 0) {
            txtTemporal = txtTemporal + "";
        } else if (horas == 1) {
            txtTemporal = txtTemporal + " " + horas + horatemp;
        } else if (horas > 1) {
            txtTemporal = txtTemporal + " " + horas + horastemp;
        }

        // A zero minute part appends the less-than-a-minute wording; the day and hour parts are
        // left out when zero.
        if (minuto == 0) {
            txtTemporal = txtTemporal + menosdeunminutotemp;
        } else if (minuto == 1) {
            txtTemporal = txtTemporal + " " + minuto + minutotemp;
        } else if (minuto > 1) {
            txtTemporal = txtTemporal + " " + minuto + minutostemp;
        }

        // No listed alarms, or a next alarm 7 or more days away, clears the text and the tray
        // flag; otherwise the text is shown and the tray icon requested.
        if (arrayAlarmas.size() == 0) {

            txtTiempoAlarma2.setText("");
            hayAlarmas = false;
            bitActivarTrayIcon = false;
        } else {
            if (dias > 6) {

                txtTiempoAlarma2.setText("");
                bitActivarTrayIcon = false;
                hayAlarmas = false;

            } else {
                hayAlarmas = true;
                txtTiempoAlarma2.setText(txtTemporal);

                bitActivarTrayIcon = true;
            }
        }
    }

    /**
     * Starts a one-second watcher that turns the tray flags into a notification.
     */
    private void activaIconoAlarmaTray() {
        hIconTray = new Handler();

        // Shows or removes the persistent tray notification depending on whether an alarm is pending
        rIconTray = new Runnable() {
            public void run() {
                if (bitActivarTrayIcon == true && bitActivarTrayIconEstado == false) {

                    // The notification reopens MainActivity when tapped and is marked ongoing and
                    // no-clear, so the user cannot swipe it away; the cancel below removes it.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.iconoalarma)
                            .setContentTitle(getString(R.string.alarmaactivada));

                    Intent resultIntent = new Intent(context, MainActivity.class);

                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );

                    mBuilder.setContentIntent(resultPendingIntent);

                    Notification notification = mBuilder.build();
                    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // 123456 is the fixed notification ID; the cancel call below must use the same
                    // number.
                    mNotifyMgr.notify(123456, notification);
                    bitActivarTrayIconEstado = true;

                }
                if (bitActivarTrayIcon == false && bitActivarTrayIconEstado == true) {

                    NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(123456);
                    bitActivarTrayIconEstado = false;
                }

                hIconTray.postDelayed(this, 1000);
            }
        };
        hIconTray.postDelayed(rIconTray, 1000);
    }


    /**
     * Builds the current time as unpadded text, e.g. "7:5:3", and parses it back with "HH:mm:ss",
     * giving a Date on the epoch day that matches the dates built in the accept handler.
     */
    private static Date dameHoraActual() throws ParseException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Calendar calendario = new GregorianCalendar();
        int mHour = calendario.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendario.get(Calendar.MINUTE);
        int mSegundos = calendario.get(Calendar.SECOND);

        String horaActual = mHour + ":" + mMinute + ":" + mSegundos;
        return dateFormat.parse(horaActual);
    }

    /**
     * Writes the ring label: the wake-up mode name on the first line and the melody title, cut to
     * 12 characters, on the second. Modes map 0 to despertar[0], 1 to despertar[1] and 3 to
     * despertar[2]; any other value leaves the title alone.
     */
    private void actualizaLabelAnillo() {

        txtLabelMusicaAnillo.setAlpha(1f);

        try {

            if (modificarAlarmaClase.getTituloMusica().length() > 12) {
                txtLabelMusicaAnillo.setText(modificarAlarmaClase.getTituloMusica().substring(0, 12));
            } else {
                txtLabelMusicaAnillo.setText(modificarAlarmaClase.getTituloMusica());
            }

        } catch (Exception e) {

            // A null alarm or title lands here; the label is then built from a default 22:22 alarm
            // with melody 1 and mode 3.
            arraylistMusicaEncontrada.add(new Songs(0, "Fluidly KingBeat", "", R.raw.fluidly_1));
            modificarAlarmaClase = new Alarmas("22:22", true, true, true, true, true, true, true, true,
                    arraylistMusicaEncontrada.get(1).getSongTitle(), arraylistMusicaEncontrada.get(1).getmPath(),
                    arraylistMusicaEncontrada.get(1).getRaw());
            modificarAlarmaClase.setDespertar(3);

            if (modificarAlarmaClase.getTituloMusica().length() > 12) {
                txtLabelMusicaAnillo.setText(modificarAlarmaClase.getTituloMusica().substring(0, 12));
            } else {
                txtLabelMusicaAnillo.setText(modificarAlarmaClase.getTituloMusica());
            }

        }

        String temp = (String) txtLabelMusicaAnillo.getText();

        if (modificarAlarmaClase.getDespertar() == 0) {
            txtLabelMusicaAnillo.setText(despertar[0] + "\n" + temp);
        }

        if (modificarAlarmaClase.getDespertar() == 1) {
            txtLabelMusicaAnillo.setText(despertar[1] + "\n" + temp);
        }
        if (modificarAlarmaClase.getDespertar() == 3) {
            txtLabelMusicaAnillo.setText(despertar[2] + "\n" + temp);
        }
    }


    /**
     * Fades the options row and the colour strip out together.
     */
    private void ocultaLayoutMuestraOpciones() {
        layoutMuestraOpciones.animate().alpha(0).setDuration(100).setStartDelay(0).start();
        ocultaLayoutCambioDeColor();
    }

    /**
     * Hides the colour strip after its fade. The listener stays on the view's animator, which is
     * why salirModificarAlarma clears it before fading the strip back in.
     */
    private void ocultaLayoutCambioDeColor() {
        layoutCambioColor.animate().alpha(0).setDuration(100).setStartDelay(0).setListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutCambioColor.setVisibility(View.INVISIBLE);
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
     * Shrinks the three confirm buttons after 150 ms and hides their container when the shrink
     * ends; if muestraBotonesAceptar cancels the shrink, onAnimationCancel keeps the container
     * visible. layoutAbajo is shown again only while the options panel is closed.
     */
    private void ocultaBotonesAceptar() {
        if (opcionesDesplegadas == false) {
            layoutAbajo.setVisibility(RelativeLayout.VISIBLE);
        }

        imgAceptarAlarma.animate().scaleX(0).scaleY(0).setDuration(200).setStartDelay(150).start();
        imgOpcionesAlarma.animate().scaleX(0).scaleY(0).setDuration(200).setStartDelay(150).start();
        imgOpcionesAlarmaCancelar.animate().scaleX(0).scaleY(0).setDuration(200).setStartDelay(150).setListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutBotonesAceptar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                layoutBotonesAceptar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Cancels any pending shrink first, then grows the buttons back. The container is made visible
     * after the cancels so it ends visible whatever the cancelled listener did, and the listener
     * is cleared so this grow cannot hide it.
     */
    private void muestraBotonesAceptar() {
        layoutAbajo.setVisibility(RelativeLayout.VISIBLE);

        imgAceptarAlarma.animate().cancel();

        imgOpcionesAlarmaCancelar.animate().cancel();

        imgOpcionesAlarma.animate().cancel();

        layoutBotonesAceptar.setVisibility(View.VISIBLE);

        imgAceptarAlarma.animate().scaleX(1).scaleY(1).setDuration(200).start();
        imgOpcionesAlarma.animate().scaleX(1).scaleY(1).setDuration(200).start();
        imgOpcionesAlarmaCancelar.animate().scaleX(1).scaleY(1).setDuration(200).setListener(null).start();
    }

    /**
     * Schedules a Java-serialization write of the whole list to name.ser in the public Downloads
     * folder 500 ms later, then refreshes the countdown text at once. The Handler binds to the
     * calling thread's Looper, so callers must run on one such as the main thread. Write errors
     * are only printed, and hSalvaAlarmasEnDisco is cleared either way so later saves schedule
     * anew.
     */
    public static void salvaAlarmasEnDisco() throws ParseException {
        hSalvaAlarmasEnDisco = new Handler();

        rSalvaAlarmasEnDisco = new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "name.ser"));
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(arrayAlarmas);
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                hSalvaAlarmasEnDisco = null;
            }
        };
        hSalvaAlarmasEnDisco.postDelayed(rSalvaAlarmasEnDisco, 500);
        mandaAlarmaAlSistema();
    }

    /**
     * Reads name.ser through Receiver.entradaAdmitida and replaces arrayAlarmas with the stored
     * list; any failure is printed and the current list is kept. The cast expects the file to hold
     * a List of Alarmas.
     */
    private void leerAlarmasDeDisco() {
        File f = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "name.ser");
        try {
            ObjectInputStream input = Receiver.entradaAdmitida(f);
            arrayAlarmas = (List<Alarmas>) input.readObject();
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

    /**
     * Reads the saved theme list from fluidlypref.ser. A missing, corrupt or unknown-class file
     * resets it to [0]; any other IOException leaves it as it was, which onCreate then pads.
     */
    private void leePreferenciasDeDisco() {
        File f = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "fluidlypref.ser");
        try {
            ObjectInputStream input = Receiver.entradaAdmitida(f);
            preferenciasUser = (List<Integer>) input.readObject();
            input.close();
        } catch (StreamCorruptedException e) {
            preferenciasUser.clear();
            preferenciasUser.add(0);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            preferenciasUser.clear();
            preferenciasUser.add(0);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            preferenciasUser.clear();
            preferenciasUser.add(0);
            e.printStackTrace();
        }
    }

    /**
     * Writes preferenciasUser to fluidlypref.ser on a new background thread each call, so the
     * swipe handler does not wait on storage.
     */
    public void salvaPreferenciasEnDisco() {
        Thread tSalvaPrefs = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "fluidlypref.ser"));
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(preferenciasUser);
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        tSalvaPrefs.start();
    }

    /**
     * Handles the two start-up requests. Below API 23 permissions are granted at install, so that
     * branch takes the read path directly: device music is appended and the melody list rebuilt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (Build.VERSION.SDK_INT < 23) {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor e = settings.edit();
            e.putBoolean("alertaEscritura", true);
            isPermiteEscritura = true;
            e.apply();
            recuperaMusicaSD();
            construyeSlideViewMusica();

        } else {

            switch (requestCode) {
                // Code 1, read access: on grant, device music is appended to both melody lists,
                // the list view is rebuilt and alertaEscritura is stored true.
                case 1: {

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        recuperaMusicaSD();
                        construyeSlideViewMusica();
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        isPermiteEscritura = settings.getBoolean("alertaEscritura", false);
                        SharedPreferences.Editor e = settings.edit();
                        e.putBoolean("alertaEscritura", true);
                        isPermiteEscritura = true;
                        e.apply();
                    } else {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        isPermiteEscritura = settings.getBoolean("alertaEscritura", false);

                        // If access was never granted before, a non-cancelable dialog explains the
                        // need and its only button finishes the activity, since isPermiteEscritura
                        // is still false then.
                        if (isPermiteEscritura == false) {
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                                    .setTitle("Fluidly, confirmar lectura/escritura")
                                    .setMessage("La lectura y escritura en memoria es importante para poder usar sus melodias y almacenar las alarmas programadas.")
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            if (!isPermiteEscritura) {
                                                MainActivity.this.finish();
                                            }
                                        }

                                    })
                                    .show();
                            SharedPreferences.Editor e = settings.edit();
                            e.putBoolean("alertaEscritura", false);
                            e.apply();
                        }
                    }
                    return;
                }
                // Code 2, write access: a grant only records alertaEscritura true; a refusal gets
                // the same dialog as code 1.
                case 2: {

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        isPermiteEscritura = settings.getBoolean("alertaEscritura", false);

                        SharedPreferences.Editor e = settings.edit();
                        e.putBoolean("alertaEscritura", true);
                        isPermiteEscritura = true;
                        e.apply();
                    } else {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        isPermiteEscritura = settings.getBoolean("alertaEscritura", false);

                        if (isPermiteEscritura == false) {
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                                    .setTitle("Fluidly, confirmar lectura/escritura")
                                    .setMessage("La lectura y escritura en memoria es importante para poder usar sus melodias y almacenar las alarmas programadas.")
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            if (!isPermiteEscritura) {
                                                MainActivity.this.finish();
                                            }
                                        }

                                    })
                                    .show();
                            SharedPreferences.Editor e = settings.edit();
                            e.putBoolean("alertaEscritura", false);
                            e.apply();
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Opens the options panel: it slides to y = height / 8 * 4, then settles 30 px higher over 500
     * ms and the melody list opens. The division comes first, e.g. height 1920 gives 240 * 4 =
     * 960, then 930.
     */
    private void muestraOpcionesAlarma() {
        activaMovimientoAnillo();
        opcionesDesplegadas = true;
        imgMuestraOpciones.setVisibility(RelativeLayout.INVISIBLE);
        imgModoDia.setVisibility(RelativeLayout.INVISIBLE);
        imgInfo.setVisibility(RelativeLayout.INVISIBLE);
        layoutHora.setVisibility(View.INVISIBLE);
        layoutConfHora.setVisibility(View.VISIBLE);
        layoutHoraActualModificando.setVisibility(View.VISIBLE);
        layoutOpcionesAlarma.animate().y(height / 8 * 4).setDuration(200).setListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutOpcionesAlarma.animate().cancel();
                // The listener is cleared before the settle animation so its end does not rerun
                // this block.
                layoutOpcionesAlarma.animate().setListener(null);
                layoutOpcionesAlarma.animate().y((height / 8 * 4) - 30).setDuration(500).start();
                muestraLayoutSeleccionMusica();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

        modificandoAlarma = 1;
    }

    /**
     * Closes the options panel: stops the sensor, restarts the clock after 500 ms, resets the ring
     * and marker and slides the panel below the screen; opcionesDesplegadas turns false only when
     * that slide ends or is cancelled.
     */
    private void ocultaOpcionesAlarma() {

        desactivaMovimientoAnillo();
        pararAnimaciones(500);

        layoutCambioColor.setVisibility(View.VISIBLE);

        anillo1.animate().cancel();
        anillo1.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        imgMarcador.animate().scaleX(1.1f).scaleY(1.1f).setDuration(0).setInterpolator(new DecelerateInterpolator()).start();
        imgMarcador.setVisibility(View.INVISIBLE);

        layoutOpcionesAlarma.animate().y(height).setDuration(300).setListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                opcionesDesplegadas = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                opcionesDesplegadas = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Creates a fresh Movimiento reader each time and turns movimientoAnillo on 100 ms later;
     * rMovAnillo, polling every 50 ms, then starts moving the ring.
     */
    private void activaMovimientoAnillo() {
        movAnillo = new Movimiento(context);
        final Handler hMovAnillo = new Handler();
        movimientoAnillo = false;
        Runnable rMovAnillo = new Runnable() {
            public void run() {
                movimientoAnillo = true;
            }
        };
        hMovAnillo.postDelayed(rMovAnillo, 100);
    }

    /**
     * Stops the sensor and sends the ring back to x = 0, y = 0 at once; if it had been moving,
     * rMovAnillo then sees the flag off and restores the top icons.
     */
    private void desactivaMovimientoAnillo() {
        movimientoAnillo = false;
        movAnillo.pararSensor();
        final LinearLayout layoutPrincipalAnillo = (LinearLayout) findViewById(R.id.layoutPrincipalAnillo);
        layoutPrincipalAnillo.animate().x(0).y(0).setDuration(300).setStartDelay(0).start();
    }

    /**
     * Clears every callback on handlerReloj and restarts the clock after i ms, so the clock and
     * colon blink pause for that long.
     */
    private void pararAnimaciones(int i) {
        handlerReloj.removeCallbacksAndMessages(null);
        handlerReloj.postDelayed(rReloj, i);
    }

    /**
     * Redraws the visible rows from the adapter's current data.
     */
    static void inicializarlistView() {
        listView.invalidateViews();
    }


    private void animaEfectos2() {
        ImageView imgEfecto2 = (ImageView) findViewById(R.id.imgefecto2);
        Animation animacionEfecto2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alphaefecto2);
        imgEfecto2.startAnimation(animacionEfecto2);
    }

    /**
     * Starts a clock that reruns every second: it writes the current hour and minutes to both the
     * idle and the edit-time labels, toggles the colon so it blinks, and at second 0 refreshes the
     * countdown text.
     */
    public void activarHora() {

        handlerReloj = new Handler();
        rReloj = new Runnable() {
            public void run() {
                Calendar calendario = Calendar.getInstance();
                int hora = calendario.get(Calendar.HOUR_OF_DAY);
                int minutos = calendario.get(Calendar.MINUTE);
                int segundos = calendario.get(Calendar.SECOND);

                // In English the hour goes through dameHoraPM and the AM/PM labels follow isPM;
                // Spanish shows the 24-hour value and hides the labels.
                if (idioma.equals("en")) {
                    txtHoraActualModificando.setText(modificarAlarmaClase.dameHoraPM("" + hora));
                    lblGrados.setText(modificarAlarmaClase.dameHoraPM("" + hora));
                    if (modificarAlarmaClase.isPM()) {
                        txtPMActualModificando.setText("PM");
                        lblPM.setText("PM");
                    } else {
                        txtPMActualModificando.setText("AM");
                        lblPM.setText("AM");
                    }
                } else {
                    lblGrados.setText(hora + "");
                    lblPM.setVisibility(View.INVISIBLE);
                    txtPMActualModificando.setVisibility(View.INVISIBLE);
                    txtHoraActualModificando.setText(hora + "");
                }

                if (minutos < 10) {
                    lblMinutos.setText("0" + Integer.toString(minutos));
                    txtMinutosActualModificando.setText("0" + Integer.toString(minutos));
                } else {
                    lblMinutos.setText(Integer.toString(minutos));
                    txtMinutosActualModificando.setText(Integer.toString(minutos));
                }

                if (puntosHora.getVisibility() == View.VISIBLE) {
                    puntosHora.setVisibility(View.INVISIBLE);
                    txtPuntosActualModificando.setVisibility(View.INVISIBLE);
                } else {
                    puntosHora.setVisibility(View.VISIBLE);
                    txtPuntosActualModificando.setVisibility(View.VISIBLE);
                }
                if (segundos == 0) {
                    try {
                        actualizatxtProximaAlarma();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                handlerReloj.postDelayed(this, 1000);
            }
        };
        handlerReloj.postDelayed(rReloj, 0);
    }

    private void vibrar(int i) {
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(i);

    }

    /**
     * Switches to theme color. Buttons and the marker change at once; the option and list panels,
     * side menu and mic views change after 501 ms, just after the 500 ms fade; the ring,
     * background and top icons follow an ARGB animation from colorAnterior.
     */
    private void cambiaColorFondo(final int color) {

        imgAceptarAlarma.getDrawable().setColorFilter(coloresFondos[color], PorterDuff.Mode.MULTIPLY);
        imgOpcionesAlarma.getDrawable().setColorFilter(coloresFondos[color], PorterDuff.Mode.MULTIPLY);
        imgOpcionesAlarmaCancelar.getDrawable().setColorFilter(coloresFondos[color], PorterDuff.Mode.MULTIPLY);
        imgMarcador.getDrawable().setColorFilter(coloresFondosAlpha2[color], PorterDuff.Mode.MULTIPLY);

        final ImageView imgFondoDespertar = (ImageView) findViewById(R.id.imgFondoDespertar);
        final ImageView imgMarcadorMic = (ImageView) findViewById(R.id.imgMarcadorMic);
        final ImageView imgAnimaBotonMic = (ImageView) findViewById(R.id.imgAnimaBotonMic);

        Handler lHandler = new Handler();
        Runnable r = new Runnable() {
            public void run() {

                imgFondoseleccionMusica.getDrawable().setColorFilter(coloresFondos[color], PorterDuff.Mode.MULTIPLY);
                imgFondoOpcionesAlarmas.getDrawable().setColorFilter(coloresFondos[color], PorterDuff.Mode.MULTIPLY);
                layoutMenuLateral.setBackgroundColor(coloresFondos[color]);

                imgFondoDespertar.getDrawable().setColorFilter(coloresFondos[color], PorterDuff.Mode.MULTIPLY);
                imgMarcadorMic.getDrawable().setColorFilter(coloresFondosAlpha2[color], PorterDuff.Mode.MULTIPLY);

                listView.invalidateViews();
            }
        };
        lHandler.postDelayed(r, 501);

        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorAnterior, coloresFondos[color]);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                // Saving each frame's colour in colorAnterior means a change started mid-fade
                // begins from the colour on screen instead of jumping.
                colorAnterior = (Integer) animator.getAnimatedValue();
                colorAnteriorAnillo = (Integer) animator.getAnimatedValue();
                anillo1.getDrawable().setColorFilter(colorAnterior, PorterDuff.Mode.MULTIPLY);
                imgFondo.getDrawable().setColorFilter(colorAnterior, PorterDuff.Mode.MULTIPLY);
                imgEfecto2.getDrawable().setColorFilter(colorAnterior, PorterDuff.Mode.MULTIPLY);
                imgMuestraOpciones.getDrawable().setColorFilter(colorAnterior, PorterDuff.Mode.MULTIPLY);
                imgCambioColor.getDrawable().setColorFilter(colorAnterior, PorterDuff.Mode.MULTIPLY);
                imgModoDia.getDrawable().setColorFilter(colorAnterior, PorterDuff.Mode.MULTIPLY);
                imgInfo.getDrawable().setColorFilter(colorAnterior, PorterDuff.Mode.MULTIPLY);
                imgAnimaBotonMic.getDrawable().setColorFilter(colorAnterior, PorterDuff.Mode.MULTIPLY);
            }
        });
        colorAnimation.start();
    }

    /**
     * Angle of the line from (x1, y1) to (x2, y2) in degrees, folded into [0, 360). In screen
     * coordinates y grows downward, so a point 10 px below the pivot gives 90 and one 10 px above
     * gives 270.
     */
    public static double angleOf(int x1, int y1, int x2, int y2) {
        double deltaY = y2 - y1;
        double deltaX = x2 - x1;
        double result = Math.toDegrees(Math.atan2(deltaY, deltaX));
        return (result < 0) ? (360d + result) : result;
    }

    /**
     * Back closes the topmost layer in this order: voice listening, alarm list, side menu, wake-up
     * list, melody list, options panel, then the edit view; only when none is open does the system
     * handle it. The premium panel is checked first and closes on any key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (premiumDesplegado == true) {
            premiumDesplegado = false;
            FrameLayout layoutPremium = (FrameLayout) findViewById(R.id.layoutPremium);
            layoutPremium.setVisibility(View.INVISIBLE);

        } else if (keyCode == KeyEvent.KEYCODE_BACK && ordenesVoz.isEscuchando() == true) {
            ordenesVoz.paraAnimacionMic();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && alarmasDesplegadas == 1) {
            ocultaAlarmas();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && desplegadoMenuLateral == true) {
            ocultaMenuLateral();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && listadoDespertarDesplegado == true) {
            ocultaLayoutSeleccionDespertar();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && listadoMusicaDesplegado == true) {
            ocultaLayoutSeleccionMusica();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && opcionesDesplegadas == true) {
            // The bottom bar fades back in while the options panel slides away.
            layoutAbajo.setVisibility(RelativeLayout.VISIBLE);
            layoutAbajo.setAlpha(0);
            layoutAbajo.animate().alpha(1).setDuration(400).start();
            ocultaOpcionesAlarma();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && modificandoAlarma == 1) {
            salirModificarAlarma();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Leaves the edit view: resets every edit flag, restores the top icons and colour strip, stops
     * any preview, closes the options panel and shows the live clock again. It also restarts the
     * 100 ms poll for list edits, which stopped when it last fired.
     */
    private void salirModificarAlarma() {
        txtLabelMusicaAnillo.setAlpha(0);
        modificarDesdeSlide = false;
        alarmasDesplegadas = 0;
        layoutAlarmas.setVisibility(View.VISIBLE);
        modificandoAlarma = 0;
        ocultaBotonesAceptar();
        imgMuestraOpciones.setVisibility(View.VISIBLE);
        imgModoDia.setVisibility(View.VISIBLE);
        layoutMuestraOpciones.setVisibility(View.VISIBLE);
        imgInfo.setVisibility(View.VISIBLE);

        layoutCambioColor.setVisibility(View.VISIBLE);
        // The listener is cleared first; the one left by ocultaLayoutCambioDeColor would otherwise
        // hide the strip again when this fade-in ends.
        layoutCambioColor.animate().alpha(1).setDuration(400).setListener(null).setStartDelay(200).start();
        layoutMuestraOpciones.animate().alpha(1).setDuration(400).setStartDelay(200).start();

        handlerModificarDesdeSlideView.postDelayed(rModificarDesdeSlideView, 100);
        pararMusica();
        ocultaOpcionesAlarma();
        layoutHora.setVisibility(View.VISIBLE);
        layoutConfHora.setVisibility(View.INVISIBLE);
        layoutHoraActualModificando.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the wake-up list first so one bottom list is open at a time, then raises the melody
     * list to y = height / 8 * 5.8. Example: height 1920 gives 240 * 5.8 = 1392, and
     * construyeSlideViewMusica sized the panel to 1920 - 1392 = 528, so it reaches the bottom
     * edge.
     */
    private void muestraLayoutSeleccionMusica() {
        ocultaLayoutSeleccionDespertar();
        layoutSeleccion.animate().y(height / 8 * 5.8f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
        listadoMusicaDesplegado = true;
    }

    /**
     * Acts only when the list is open; it stops any preview before sliding the list away.
     */
    private void ocultaLayoutSeleccionMusica() {

        if (listadoMusicaDesplegado == true) {
            pararMusica();
            layoutSeleccion.animate().y(height).setDuration(300).start();
            listadoMusicaDesplegado = false;
        }
    }

    private void muestraLayoutSeleccionDespertar() {
        layoutDespertar.animate().y(height / 8 * 5.8f).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
        listadoDespertarDesplegado = true;
        layoutDespertar.setVisibility(View.VISIBLE);
    }


    /**
     * Unlike the melody list, it slides away and clears the flag whether or not it was open.
     */
    private void ocultaLayoutSeleccionDespertar() {
        layoutDespertar.animate().y(height).setDuration(300).start();
        listadoDespertarDesplegado = false;
    }


    /**
     * Stops and resets only while playing; reset returns the player to the idle state so a storage
     * file can be set on it next.
     */
    private void pararMusica() {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }


    /**
     * Slides the alarm list down and stops the sensor. During an edit picked from the list the top
     * icons stay hidden, since the edit view is taking over.
     */
    private void ocultaAlarmas() {
        desactivaMovimientoAnillo();
        if (modificarDesdeSlide == false) {
            imgMuestraOpciones.setVisibility(RelativeLayout.VISIBLE);
            imgModoDia.setVisibility(RelativeLayout.VISIBLE);
            layoutMuestraOpciones.setVisibility(RelativeLayout.VISIBLE);
            imgInfo.setVisibility(RelativeLayout.VISIBLE);
        }
        layoutAlarmas.animate().y(height).setDuration(500).setListener(null).start();
        alarmasDesplegadas = 0;
    }

    /**
     * Writes the day flags of modificarAlarmaClase, tints the seven day buttons and installs their
     * click listeners.
     */
    protected void activaBotonesDias() {
        final ImageView btnLunes = (ImageView) findViewById(R.id.btnLunes);
        final ImageView btnMartes = (ImageView) findViewById(R.id.btnMartes);
        final ImageView btnMiercoles = (ImageView) findViewById(R.id.btnMiercoles);
        final ImageView btnJueves = (ImageView) findViewById(R.id.btnJueves);
        final ImageView btnVienes = (ImageView) findViewById(R.id.btnViernes);
        final ImageView btnSabado = (ImageView) findViewById(R.id.btnSabado);
        final ImageView btnDomingo = (ImageView) findViewById(R.id.btnDomingo);

        modificarAlarmaClase.setDia1(true);
        modificarAlarmaClase.setDia2(true);
        modificarAlarmaClase.setDia3(true);
        modificarAlarmaClase.setDia4(true);
        modificarAlarmaClase.setDia5(true);
        modificarAlarmaClase.setDia6(false);
        modificarAlarmaClase.setDia7(false);

        modificarAlarmaClase.setTituloMusica(modificarAlarmaClase.getTituloMusica());
        modificarAlarmaClase.setPathMusica(modificarAlarmaClase.getPathMusica());

        if (!modificarAlarmaClase.isDia1()) {
            btnLunes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia1(true);
        } else {
            btnLunes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia1(false);
        }

        if (!modificarAlarmaClase.isDia2()) {
            btnMartes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia2(true);
        } else {
            btnMartes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia2(false);
        }

        if (!modificarAlarmaClase.isDia3()) {
            btnMiercoles.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia3(true);
        } else {
            btnMiercoles.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia3(false);
        }

        if (!modificarAlarmaClase.isDia4()) {
            btnJueves.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia4(true);
        } else {
            btnJueves.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia4(false);
        }

        if (!modificarAlarmaClase.isDia5()) {
            btnVienes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia5(true);
        } else {
            btnVienes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia5(false);
        }

        if (!modificarAlarmaClase.isDia6()) {
            btnSabado.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia6(true);
        } else {
            btnSabado.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia6(false);
        }

        if (!modificarAlarmaClase.isDia7()) {
            btnDomingo.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia7(true);
        } else {
            btnDomingo.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
            modificarAlarmaClase.setDia7(false);
        }

        // Each click toggles its day flag: an enabled day gets the coloresFondos tint, a disabled
        // one the coloresFondosAlpha tint. The listeners read the static modificarAlarmaClase when
        // clicked, so they act on whichever alarm is being edited at that moment.
        btnLunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modificarAlarmaClase.isDia1()) {
                    btnLunes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia1(true);
                } else {
                    btnLunes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia1(false);
                }
            }
        });

        btnMartes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modificarAlarmaClase.isDia2()) {
                    btnMartes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia2(true);
                } else {
                    btnMartes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia2(false);
                }
            }
        });

        btnMiercoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modificarAlarmaClase.isDia3()) {
                    btnMiercoles.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia3(true);
                } else {
                    btnMiercoles.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia3(false);
                }
            }
        });

        btnJueves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modificarAlarmaClase.isDia4()) {
                    btnJueves.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia4(true);
                } else {
                    btnJueves.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia4(false);
                }
            }
        });

        btnVienes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modificarAlarmaClase.isDia5()) {
                    btnVienes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia5(true);
                } else {
                    btnVienes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia5(false);
                }
            }
        });

        btnSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modificarAlarmaClase.isDia6()) {
                    btnSabado.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia6(true);
                } else {
                    btnSabado.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia6(false);
                }
            }
        });

        btnDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modificarAlarmaClase.isDia7()) {
                    btnDomingo.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia7(true);
                } else {
                    btnDomingo.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
                    modificarAlarmaClase.setDia7(false);
                }
            }
        });
    }

    /**
     * Queries MediaStore for every audio entry flagged as music, sorted by title, and appends each
     * as a Songs item with raw 99 and its file path, adding its title to the names list in the
     * same step so both lists stay aligned. A null cursor or empty result adds nothing.
     */
    private void recuperaMusicaSD() {

        ArrayList<Songs> songList = new ArrayList<Songs>();
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String sortOrder = MediaStore.Audio.Media.TITLE;
        ContentResolver cr = getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = cr.query(uri, null, selection, null, sortOrder);

        if (cur != null) {
            if (cur.moveToFirst()) {

                int id = cur.getColumnIndex(MediaStore.Audio.Media._ID);
                int title = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int artist = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int data = cur
                        .getColumnIndex(MediaStore.Audio.Media.DATA);


                do {
                    long mId = cur.getLong(id);
                    String mTitle = cur.getString(title);
                    String mArtist = cur.getString(artist);
                    String mData = cur.getString(data);

                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

                    arraylistMusicaEncontrada.add(new Songs(mId, mTitle, mData, 99));

                    arraylistNombreMelodias.add(mTitle);

                }
                while (cur.moveToNext());
            }
            cur.close();
        }
    }


    /**
     * Preview toggle: if something is playing it is stopped and the player reset, so a second tap
     * ends the preview; otherwise the chosen melody starts. Bundled melodies replace the player
     * with MediaPlayer.create, which returns it prepared; storage files are set on the current
     * player, prepared synchronously and looped.
     */
    private void reproduceMusica(Songs s) throws IOException {

        String filePath = s.getmPath();

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } else {

            // Raw value 99 marks a song from device storage instead of a bundled resource
            if (s.getRaw() != 99) {
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, s.getRaw());
            } else {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
            }
            mediaPlayer.start();
        }
    }

    /**
     * Removes the notification posted under that ID.
     */
    private void cancelaNotificacionPosponer(int uniqueIDPosponer) {
        NotificationManager nMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(uniqueIDPosponer);
    }


    /**
     * The melody button stops any preview, closes the wake-up list and toggles the melody list.
     */
    private void funcionSeleccionMusica() {

        btnMusica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ocultaLayoutSeleccionDespertar();
                pararMusica();

                if (listadoMusicaDesplegado == false) {
                    muestraLayoutSeleccionMusica();
                } else {
                    ocultaLayoutSeleccionMusica();
                }
            }
        });
    }


    /**
     * The same for the wake-up button: stop preview, close the melody list, toggle the wake-up
     * list.
     */
    private void funcionSeleccionDespertar() {

        btnDespertar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pararMusica();
                ocultaLayoutSeleccionMusica();

                if (listadoDespertarDesplegado == false) {
                    muestraLayoutSeleccionDespertar();
                } else {
                    ocultaLayoutSeleccionDespertar();
                }
            }
        });
    }

    /**
     * Builds the wake-up list: parks it below the screen, sizes it to the strip between height / 8
     * * 5.8 and the bottom, and inflates three items showing despertar[1], despertar[0] and
     * despertar[2]. Their clicks store modes 1, 0 and 3; 3, not 2, is the value the label code
     * maps to the third name.
     */
    private void construyeDespertar() {
        layoutDespertar.animate().y(height).setDuration(0).start();
        layoutDespertar.setVisibility(View.VISIBLE);
        layoutDespertar.animate().cancel();
        ViewGroup.LayoutParams lp = layoutDespertar.getLayoutParams();
        lp.height = (int) (height - (height / 8 * 5.8f));
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutDespertar.setLayoutParams(lp);
        layoutDespertar.setVisibility(View.VISIBLE);
        layoutDespertar.animate().cancel();

        LinearLayout layoutItemDespertar = (LinearLayout) findViewById(R.id.layoutItemDespertar);
        layoutItemDespertar.removeAllViews();

        View childDespertar = View.inflate(context, R.layout.item_despertar, null);
        childDespertar.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutItemDespertar.addView(childDespertar);
        final ImageView btnDespertar = (ImageView) childDespertar.findViewById(R.id.btnDespertar);
        final TextView txtNombreDespertar = (TextView) childDespertar.findViewById(R.id.txtNombreDespertar);
        btnDespertar.setImageResource(R.drawable.iconoslide);
        txtNombreDespertar.setText(despertar[1]);

        View childDespertar2 = View.inflate(context, R.layout.item_despertar, null);
        childDespertar2.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutItemDespertar.addView(childDespertar2);
        final ImageView btnDespertar2 = (ImageView) childDespertar2.findViewById(R.id.btnDespertar);
        final TextView txtNombreDespertar2 = (TextView) childDespertar2.findViewById(R.id.txtNombreDespertar);
        btnDespertar2.setImageResource(R.drawable.iconopinch);
        txtNombreDespertar2.setText(despertar[0]);

        View childDespertar3 = View.inflate(context, R.layout.item_despertar, null);
        childDespertar3.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutItemDespertar.addView(childDespertar3);
        final TextView txtNombreDespertar3 = (TextView) childDespertar3.findViewById(R.id.txtNombreDespertar);
        final ImageView btnDespertar3 = (ImageView) childDespertar3.findViewById(R.id.btnDespertar);

        // The third item is premium: without premium it shows a different icon and its click opens
        // the premium panel instead of selecting it.
        if (premium == true) {
            btnDespertar3.setImageResource(R.drawable.iconoshake);
        } else {
            btnDespertar3.setImageResource(R.drawable.iconoshakefree);
        }
        txtNombreDespertar3.setText(despertar[2]);

        btnDespertar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modificarAlarmaClase.setDespertar(0);
                txtTituloPuzle.setText(despertar[0]);
                actualizaLabelAnillo();
                ocultaLayoutSeleccionDespertar();

            }
        });

        btnDespertar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modificarAlarmaClase.setDespertar(1);
                txtTituloPuzle.setText(despertar[1]);
                actualizaLabelAnillo();
                ocultaLayoutSeleccionDespertar();

            }
        });

        btnDespertar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (premium == true) {
                    modificarAlarmaClase.setDespertar(3);
                    txtTituloPuzle.setText(despertar[2]);
                    actualizaLabelAnillo();
                    ocultaLayoutSeleccionDespertar();
                } else {
                    muestraPremium();
                }
            }
        });
    }

    /**
     * Shows the premium overlay tinted with the theme; any touch on it closes it, and the inner
     * panel opens this app's store page, falling back to the web page when no app handles the
     * store link.
     */
    private void muestraPremium() {
        FrameLayout layoutPremium = (FrameLayout) findViewById(R.id.layoutPremium);
        FrameLayout layoutPremium2 = (FrameLayout) findViewById(R.id.layoutPremium2);
        ImageView imgFondoPremium = (ImageView) findViewById(R.id.imgFondoPremium);
        imgFondoPremium.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        layoutPremium.setVisibility(View.VISIBLE);
        premiumDesplegado = true;

        layoutPremium.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                premiumDesplegado = false;
                layoutPremium.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        layoutPremium2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String appPackageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    /**
     * Rebuilds the melody list from scratch; it runs at start and again after device music is
     * found, and removeAllViews keeps rows from doubling.
     */
    private void construyeSlideViewMusica() {
        layoutSeleccion.animate().y(height).setDuration(0).start();
        layoutSeleccion.setVisibility(View.VISIBLE);
        layoutSeleccion.animate().cancel();
        ViewGroup.LayoutParams lp = layoutSeleccion.getLayoutParams();
        lp.height = (int) (height - (height / 8 * 5.8f));
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutSeleccion.setLayoutParams(lp);

        LinearLayout layoutItemMusica = (LinearLayout) findViewById(R.id.layoutItemMusica);
        layoutItemMusica.removeAllViews();

        // Row i shows names entry i, cut to 20 characters, and plays or selects
        // arraylistMusicaEncontrada entry i.
        for (int i = 0; i < arraylistMusicaEncontrada.size(); i++) {

            View childMusica = View.inflate(context, R.layout.item_musica, null);
            childMusica.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            layoutItemMusica.addView(childMusica);
            final TextView txtItemMusica = (TextView) childMusica.findViewById(R.id.txtItemMusica);

            final ImageView btnTestmusica = (ImageView) childMusica.findViewById(R.id.btnTestMusica);

            final String font_path = "fonts/roboto.ttf";
            final Typeface TF = Typeface.createFromAsset(getAssets(), font_path);
            txtItemMusica.setTypeface(TF);
            String nombre;

            if (arraylistNombreMelodias.get(i).length() > 20) {
                nombre = (arraylistNombreMelodias.get(i).substring(0, 20));
            } else {
                nombre = (arraylistNombreMelodias.get(i));
            }

            txtItemMusica.setText(nombre);
            // finalI captures this iteration's index for the listeners.
            final int finalI = i;
            txtItemMusica.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Selecting a row copies the shown title, path and raw value into
                    // modificarAlarmaClase; the title stored is the text as shown, truncated to 20
                    // characters.
                    musicaSeleccionada = finalI;
                    ocultaLayoutSeleccionMusica();
                    listadoMusicaDesplegado = false;
                    esMusicaSeleccionada = true;
                    txtTituloMusica.setText(txtItemMusica.getText());
                    modificarAlarmaClase.setTituloMusica((String) txtItemMusica.getText());
                    modificarAlarmaClase.setPathMusica(arraylistMusicaEncontrada.get(finalI).getmPath());
                    modificarAlarmaClase.setRaw(arraylistMusicaEncontrada.get(finalI).getRaw());

                    actualizaLabelAnillo();
                }
            });

            btnTestmusica.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        reproduceMusica(arraylistMusicaEncontrada.get(finalI));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Static entry for editing a listed alarm: it records the index and the alarm and raises
     * modificarDesdeSlide, which the 100 ms poll in onCreate picks up to open the edit view. The
     * alarm object itself becomes modificarAlarmaClase, so edits act on it directly.
     */
    static void moverListParaModificar(int pos, Alarmas alarmaModificar) {
        nAlarmaModificando = pos;
        modificarDesdeSlide =true;
        modificarAlarmaClase = alarmaModificar;
    }

    /**
     * Loads the alarm to edit into the controls: the one picked from the list, or else the stored
     * template reloaded as a new object. The "H:mm" hora is split on the colon, falling back to
     * 12:00 on failure. Example: "7:05" gives horaTempo 7, minutoTempo 5 and contador 5.
     */
    private void actualizaOpcionesAlarma() {

        txtLabelMusicaAnillo.setAlpha(1f);

        if (modificarDesdeSlide == true) {
            // For a list edit the hora string sets the labels and temp values here; the shared
            // code below then sets them again from the same string.
            String[] tiempo = modificarAlarmaClase.getHora().split(":");

            lblGradosConf.setText(tiempo[0]);
            lblMinutosConf.setText(tiempo[1]);

            horaTempo = Integer.parseInt(tiempo[0]);
            minutoTempo = Integer.parseInt(tiempo[1]);

        } else {
            modificarAlarmaClase = getSavedObjectFromPreference(this, "mPreference", "mObjectKey");
            preferenciasAlarma = modificarAlarmaClase;
        }
        String[] tiempo = "12:00".split(":");
        try {
            tiempo = modificarAlarmaClase.getHora().split(":");
        } catch (Exception e) {
            tiempo = "12:00".split(":");
        }

        // English shows the hour through dameHoraPM; the raw hour still sets horaTempo.
        if (idioma.equals("en")) {
            lblGradosConf.setText(modificarAlarmaClase.dameHoraPM(tiempo[0]));
            lblMinutosConf.setText(tiempo[1]);

        } else {
            lblGradosConf.setText(tiempo[0]);
            lblMinutosConf.setText(tiempo[1]);
        }

        horaTempo = Integer.parseInt(tiempo[0]);
        minutoTempo = Integer.parseInt(tiempo[1]);
        contador = minutoTempo;

        actualizaLabelAnillo();

        final ImageView btnLunes = (ImageView) findViewById(R.id.btnLunes);
        final ImageView btnMartes = (ImageView) findViewById(R.id.btnMartes);
        final ImageView btnMiercoles = (ImageView) findViewById(R.id.btnMiercoles);
        final ImageView btnJueves = (ImageView) findViewById(R.id.btnJueves);
        final ImageView btnVienes = (ImageView) findViewById(R.id.btnViernes);
        final ImageView btnSabado = (ImageView) findViewById(R.id.btnSabado);
        final ImageView btnDomingo = (ImageView) findViewById(R.id.btnDomingo);

        // Set days get the coloresFondos tint and unset days the coloresFondosAlpha tint, matching
        // the day click listeners.
        if (modificarAlarmaClase.isDia1()) {
            btnLunes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        } else {
            btnLunes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
        }

        if (modificarAlarmaClase.isDia2()) {
            btnMartes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        } else {
            btnMartes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
        }

        if (modificarAlarmaClase.isDia3()) {
            btnMiercoles.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        } else {
            btnMiercoles.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
        }

        if (modificarAlarmaClase.isDia4()) {
            btnJueves.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        } else {
            btnJueves.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
        }

        if (modificarAlarmaClase.isDia5()) {
            btnVienes.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        } else {
            btnVienes.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
        }

        if (modificarAlarmaClase.isDia6()) {
            btnSabado.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        } else {
            btnSabado.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
        }

        if (modificarAlarmaClase.isDia7()) {
            btnDomingo.getDrawable().setColorFilter(coloresFondos[colorActual], PorterDuff.Mode.MULTIPLY);
        } else {
            btnDomingo.getDrawable().setColorFilter(coloresFondosAlpha[colorActual], PorterDuff.Mode.MULTIPLY);
        }

        // Melody title cut to 20 characters, as in the list rows.
        if (modificarAlarmaClase.getTituloMusica().length() > 20) {

            txtTituloMusica.setText(modificarAlarmaClase.getTituloMusica().substring(0, 20));
        } else {
            txtTituloMusica.setText(modificarAlarmaClase.getTituloMusica());
        }

        if (modificarAlarmaClase.getDespertar() == 0) {
            txtTituloPuzle.setText(despertar[0]);
        }
        if (modificarAlarmaClase.getDespertar() == 1) {
            txtTituloPuzle.setText(despertar[1]);
        }
        if (modificarAlarmaClase.getDespertar() == 3) {
            txtTituloPuzle.setText(despertar[2]);
        }
    }

    /**
     * Builds the view action passed to the app-indexing start and end calls in onStart and onStop.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    protected void onDestroy() {
        // Stops the sensor reader before the repeating runnables are removed.
        desactivaMovimientoAnillo();
        // The screen's repeating runnables end with it.
        handlerModificarDesdeSlideView.removeCallbacks(rModificarDesdeSlideView);
        hMov.removeCallbacks(rMovAnillo);
        hReflejoAnillo.removeCallbacks(rReflejoAnillo);
        hIconTray.removeCallbacks(rIconTray);
        handlerReloj.removeCallbacks(rReloj);
        super.onDestroy();
    }

    /**
     * Connects the indexing client and reports the view start; onStop ends it and disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    /**
     * Restarts the sensor-driven ring only when the list or options panel is open, the states in
     * which it follows the sensor.
     */
    @Override
    protected void onResume() {

        if (opcionesDesplegadas == true || alarmasDesplegadas == 1) {
            activaMovimientoAnillo();
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {

        if (opcionesDesplegadas == true || alarmasDesplegadas == 1) {
            activaMovimientoAnillo();
        }
        super.onRestart();
    }

    /**
     * The sensor is stopped on every pause, whatever panel is open.
     */
    @Override
    protected void onPause() {

        if (opcionesDesplegadas == true || alarmasDesplegadas == 1) {
            desactivaMovimientoAnillo();
        }
        desactivaMovimientoAnillo();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (opcionesDesplegadas == true || alarmasDesplegadas == 1) {
            desactivaMovimientoAnillo();
        }
        desactivaMovimientoAnillo();
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * A change to landscape handled by this activity opens HorizontalActivity, as onCreate does at
     * start.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent i = new Intent(getBaseContext(), HorizontalActivity.class);
            startActivity(i);
        }
    }


    /**
     * Stores the flag under despertarActivo in the default shared preferences, applied
     * asynchronously.
     */
    private void setDespertarActivo(boolean despertarActivo) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean("despertarActivo", despertarActivo);
        e.apply();
    }
}
