/*
 * Runs a full-screen Android game: a custom View redraws itself nonstop and on each frame calls
 * into a `game` object, running `initGame` on the first frame and `processGame` on each later
 * frame unless `gameFrozen` is set. The activity gives that object static state and helper
 * methods. These cover drawing onto a shared `engineCanvas` with two shared paints, numbered
 * sprite, sound and music slots, coordinate scaling into a centred virtual screen,
 * `SharedPreferences` storage, accelerometer values, and pad and button flags. It also alternates
 * interstitial ads between Admob and Unity and wraps Google Play Games sign-in, leaderboards and
 * achievements. `onCreate` must build the Panel first, because its constructor creates `MiColor`
 * and `FiltroSprite`, which every drawing helper uses.
 */
package com.cyderel.classicmania20;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class engine extends Activity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  /**
   * `gameFrozen` is set just before an ad is shown and cleared by the Admob and Unity listeners;
   * while it is true `Panel.game()` skips `processGame`. `KeyMENU` mirrors whether the menu key is
   * held.
   */
  public static boolean gameFrozen = false,KeyMENU=false;
  private static int ContadorLogoBenu=0;
  private static long LastTimeLogo=0;
  /**
   * `MaxChannels` is the number of streams the SoundPool may play at once; the other three size
   * the `Music`, `Sound` and `Strips` arrays, so slot indices must stay below them.
   */
  private static final int
      MaxChannels = 3, MaxMusics = 5,
      MaxSounds = 10, MaxStrips = 50;
  /**
   * Size of `Sprites`; slot numbers passed to the sprite methods must be 0 to 199, and the
   * try-wrapped ones return false on an out-of-range slot.
   */
  public static final int MaxSprites = 200;

  /**
   * Anchor codes read by `drawSprite(…, anclaje)` and `setTextAlign`; `POS_UP_LEFT` means no
   * adjustment, so x,y is the top-left corner.
   */
  public static final int POS_UP_LEFT = 0, POS_UP_RIGHT = 1, POS_DOWN_LEFT = 2, POS_DOWN_RIGHT = 3, POS_CENTER = 4, POS_UP_CENTER = 5, POS_DOWN_CENTER = 6;

  public static final String SHARED_PREFS_NAME = "gamesettings";

  /**
   * Copy of the last ARGB set through `setColor`, kept so the shadow and outline text helpers can
   * restore it; `anchorGlobal` is the last anchor given to `setTextAlign`.
   */
  private static int alphaGlobal, rGlobal, gGlobal, bGlobal,anchorGlobal=0;
  /**
   * `MiColor` paints lines, areas, circles and text; `FiltroSprite` paints every bitmap draw, so
   * its color filter and alpha apply to all later sprite draws.
   */
  public static Paint MiColor;
  public static Paint FiltroSprite;
  /**
   * Pixels per virtual unit used by `trValue*`; `onCreate` sets it to 1, so the virtual screen
   * there equals the device in pixels.
   */
  public static float ScaleGraphicsDevice = 1.0f;
  /**
   * `EngineInDensity` is the target density for every bitmap decode; the Virtual sizes are the
   * device size divided by the scale, the Defined sizes are what `defineVirtualScreen` last chose,
   * and the Desplazamiento values are the pixel offsets added by `trValueX` and `trValueY`.
   */
  public static int EngineInDensity = 160, AltoDevice = 800, AnchoDevice = 480,
      AltoVirtualScreen = 0, AnchoVirtualScreen = 0, AltoVirtualScreenDefined = 0, AnchoVirtualScreenDefined = 0,
      DesplazamientoTrValueX=0,DesplazamientoTrValueY=0;
  public static int lastTextSize=10;
  public static Bitmap[] Sprites = new Bitmap[MaxSprites];
  private static Bitmap[] Strips = new Bitmap[MaxStrips];
  private static int contadorStrips=   0;
  private static int[] Sound = new int[MaxSounds];
  private static int[] Music = new int[MaxMusics];
  /**
   * Pad flags mirror held keys. `AplicacionVisible` is false while paused or while the exit dialog
   * is open, and ad loading and showing are skipped then.
   */
  public static boolean PadUP, PadDOWN, PadLEFT, PadRIGHT, PadCENTER,AplicacionVisible=true;

  /**
   * 0 until the first frame calls `initGame`, then 1 for every later frame.
   */
  private static int AppState = 0;
  private static SoundPool sPool;
  private static MediaPlayer mPlayer;
  /**
   * Volume of the current track, kept so `onResume` can restore it after `onPause` mutes the
   * player.
   */
  private static float musicVolumenInterno = 0.0f;

  /**
   * `engineCanvas` is the target of every drawing helper; `engineDefaultCanvas` is the frame
   * canvas saved in `onDraw`, to which `setDefaultCanvas` returns.
   */
  public Canvas engineCanvas, engineDefaultCanvas;
  Panel miPanel;
  LinearLayout miLinear;

  /**
   * True from a successful `playMusic` start until `stopMusic`; it guards every use of `mPlayer`.
   */
  private static boolean musicplaying = false;
  /**
   * The game logic object gets this activity so it can call the helpers below.
   */
  private game miJuego = new game(this);
  /**
   * Read by `onSensorChanged` to know the current rotation; it is assigned in `onCreate`, before
   * the listener is registered in `onResume`.
   */
  Display display = null;
  // sensor
  private SensorManager mSensorManager;
  private Sensor mSensor;
  /**
   * Request codes told apart in `onActivityResult`.
   */
  private static int RC_SIGN_IN = 9001;
  private static int RC_SELECCIONAR_FICHERO=1001;
  /**
   * Replaced by the text of a file picked through `seleccionarFicheroTexto`.
   */
  public static String ficheroTexto="(por defecto)";
  /**
   * Latest accelerometer readings turned to screen axes, written by `onSensorChanged`; volatile so
   * that a reader on any thread sees the newest values.
   */
  public volatile float cieloXAce = 0f;
  public volatile float cieloYAce = 0f;
  /**
   * Set by `onDestroy`; ad loading and showing check it so nothing runs after the activity ends.
   */
  volatile boolean haTerminado = false;
  /**
   * True when an ad is ready to show: set by Admob's `onAdLoaded`, by choosing Unity in
   * `cargarAnuncio`, or by a fallback to Unity. It is cleared when `mostrarAnuncio` runs.
   */
  volatile boolean anuncioCargado=false;
  Context mContext;
  private InterstitialAd mInterstitialAd;
  private AdRequest.Builder adRequestBuilder;
  Activity mActivity;
  /**
   * Passed to `UnityAds.initialize` as its test-mode flag.
   */
  private boolean testMode=false;
  /**
   * Assigned in `onCreate`; every settings, record, star and gold method reads or writes through
   * it.
   */
  SharedPreferences preferences = null;

  /**
   * Required by `SensorEventListener`; accuracy changes are ignored.
   */
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }


  @Override
  public final void onSensorChanged(SensorEvent event) {
    // The accelerometer axes are swapped by display rotation so that cieloXAce and cieloYAce
    // follow the screen and not the device body. In portrait, X is negated. The reversed rotations
    // turn both axes around.
    switch (display.getRotation()) {
      case Surface.ROTATION_0:
        cieloXAce = -event.values[0];
        cieloYAce = event.values[1];
        break;
      case Surface.ROTATION_180:
        cieloXAce = event.values[0];
        cieloYAce = -event.values[1];
        break;
      // Example: in ROTATION_90 a reading with values[0]=2 and values[1]=-4 gives cieloXAce=-4 and
      // cieloYAce=2.
      case Surface.ROTATION_90:
        cieloXAce = event.values[1];
        cieloYAce = event.values[0];
        break;
      case Surface.ROTATION_270:
        cieloXAce = -event.values[1];
        cieloYAce = -event.values[0];
        break;
    }
  }

  /**
   * True only when Google Play services report SUCCESS; both the Admob and the Play Games setup
   * depend on it.
   */
  private boolean servicioGoogleDisponible() {
    return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
  }

  /**
   * Picks the network for the next interstitial and starts its load. Admob readiness arrives later
   * through `onAdLoaded`; Unity is marked ready at once and checked with `UnityAds.isReady` when
   * shown. `mostrarAnuncio` then shows from whichever network `game.modeTAdmobFUnity` names (true
   * means Admob).
   */
  public void cargarAnuncio(){
    if (game.muestraTags) Log.w("tag", "ADS CARGAR ANUNCIO 1 Mode=" + game.modeTAdmobFUnity + "  Admob=" + game.aAdmob + "  Unity=" + game.aUnity+"  Cargado="+ anuncioCargado);
    // ALTERNANCIA DE anuncios sólo si no hay anuncios anteriores para evitar duplicidad
    if (!anuncioCargado && game.aAdmob && game.aUnity){
      // Flips the network on each call while no ad is pending and both are enabled. With
      // `aAdmob23`, a flip that lands on Unity goes back to Admob with chance 0.34; for example,
      // mode true flips to false, then a random 0.2 sets it to true again.
      game.modeTAdmobFUnity=!game.modeTAdmobFUnity;
      if (game.aAdmob23 && !game.modeTAdmobFUnity){
        if (Math.random()<0.34) game.modeTAdmobFUnity=true;
      }
    }
    if (game.muestraTags) Log.w("tag", "ADS CARGAR ANUNCIO 2 Mode=" + game.modeTAdmobFUnity + "  Admob=" + game.aAdmob + "  Unity=" + game.aUnity+"  Cargado="+ anuncioCargado);

      // Admob is also chosen whenever Unity is disabled, whatever the mode says.
      if ((game.modeTAdmobFUnity && game.aAdmob) || !game.aUnity) {
        // A null interstitial means Admob was never set up, so Admob is switched off and Unity is
        // marked ready as the fallback when it is enabled.
        if (mInterstitialAd==null) {
          if (game.muestraTags) Log.w("tag", "ADS CARGAR ANUNCIO mInterstitialAd se ha vuelto NULL! Desactivando Admob");
          game.aAdmob = false;
          if (game.aUnity) {
            anuncioCargado = true;
            game.modeTAdmobFUnity = false;
          }
          return;
        }
        if (game.muestraTags) Log.w("tag", "ADS CARGAR ANUNCIO va a Cargar un anuncio de Admob");
        // The load is posted to the UI thread, and the visible and finished flags are checked
        // again when it runs, so a load queued just before pause or destroy does nothing.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              if (!haTerminado && AplicacionVisible){
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    mInterstitialAd.loadAd(adRequestBuilder.build());
                  }
                });
              }
            }catch (Exception e){
              Log.e("tag",e.getMessage());
            }
          }
        });
      }
      else {
        if (game.muestraTags) Log.w("tag", "ADS CARGAR ANUNCIO va a Cargar un anuncio de Unity");
        anuncioCargado=true;
      }
  }


  /**
   * Shows the interstitial picked by `cargarAnuncio`, freezing the game while it is on screen. The
   * Unity and Admob listeners clear the freeze when the ad ends or fails.
   */
  public void mostrarAnuncio(){
    if (game.muestraTags) Log.w("tag", "ADS MOSTRAR ANUNCIO Mode=" + game.modeTAdmobFUnity + "  Admob=" + game.aAdmob + "  Unity=" + game.aUnity+"  Cargado="+ anuncioCargado);
    if (!game.modeTAdmobFUnity) {
      if (game.muestraTags) Log.w("tag", "ADS MOSTRAR ANUNCIO Va a mostrar un anuncio de Unity");
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Cleared before the readiness check, so the next `cargarAnuncio` may alternate again
          // even if this Unity show fails.
          anuncioCargado=false;
          if (UnityAds.isReady(getString(R.string.unityPlacementId))) {
            if (AplicacionVisible && !haTerminado) {
              gameFrozen=true;
              UnityAds.show(mActivity, getString(R.string.unityPlacementId));
            } else {
              if (game.muestraTags) Log.w("tag", "ADS MOSTRAR ANUNCIO No ha podido mostrar anuncio de Unity por fallo en variables aplicacionVisible o haTerminado");
            }
          } else {
            if (game.muestraTags) Log.w("tag", "ADS MOSTRAR ANUNCIO No ha podido mostrar anuncio de Unity!");
          }
        }
      });
    }
    else {
      if (game.muestraTags) Log.w("tag", "ADS MOSTRAR ANUNCIO Va a mostrar un anuncio de Admob");
      // With no interstitial object Admob is switched off for the rest of the run and nothing is
      // shown.
      if (mInterstitialAd==null){
        if (game.muestraTags) Log.w("tag", "ADS MOSTRAR ANUNCIO mInterstitialAd es null! no se muestra nada");
        anuncioCargado=false;
        game.aAdmob=false;
        return;
      }
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Admob shows only when its load has completed; the flag is consumed either way, so a
          // skipped ad needs a new `cargarAnuncio`.
          if (anuncioCargado) {
            anuncioCargado=false;
            if (mInterstitialAd.isLoaded() && AplicacionVisible && !haTerminado ) {
              gameFrozen=true;
              mInterstitialAd.show();

            }
          }
        }
      });
    }
  }

  /**
   * Builds the single Admob interstitial and its listener only when Play services are present.
   * Otherwise `mInterstitialAd` stays null, and the ad methods treat that as Admob being
   * unavailable.
   */
  public void iniciarAnunciosAdmob(){
    // sólo si hay google services disponibles
    if (servicioGoogleDisponible()){
      //(Admob) Create the interstitial.
      mInterstitialAd = new InterstitialAd(this);
      mInterstitialAd.setAdUnitId(getString(R.string.intersticial_id));
      adRequestBuilder = new AdRequest.Builder();
      // The listener is the only place that sets `anuncioCargado` for Admob and clears
      // `gameFrozen` after an Admob ad closes.
      mInterstitialAd.setAdListener(new AdListener(){
        @Override
        public void onAdLoaded() {
          // Code to be executed when an ad finishes loading.
          if (game.muestraTags) Log.w("tag", "ADS ADLISTENER ADMOB anuncioCargado");
          anuncioCargado=true;
        }
        @Override
        public void onAdClosed(){
          gameFrozen=false;
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
          if (game.muestraTags) Log.w("tag", "ADS ADLISTENER ADMOB anuncio ha fallado al cargar! ERROR="+errorCode);
          // Code to be executed when an ad request fails.
          gameFrozen=false;
          // si no lo consigue cargar pero hay unity disponible, se pasa a unity
          if (game.aUnity) {
            // On a failed load with Unity enabled, marks an ad as ready with the mode set to
            // Unity, so the next `mostrarAnuncio` tries Unity instead.
            anuncioCargado=true;
            game.modeTAdmobFUnity=false;
            if (game.muestraTags) Log.w("tag", "ADS ADLISTENER ADMOB como ha fallado, intentara mostrar uno de unity");
          }
        }
      });
      if (game.muestraTags) Log.w("tag", "ADS INICIARANUNCIOS ADMOB Iniciado");
    }
    else if (game.muestraTags) Log.w("tag", "ADS INICIARANUNCIOS ADMOB Servicios Google no disponibles!");
  }

  /**
   * Starts the Unity Ads SDK and stores this activity for `UnityAds.show`. Any exception during
   * setup switches Unity off for the run.
   */
  public void iniciarAnunciosUnity(){
    try {
        mActivity = this;
        UnityAdsListener unityAdsListener = new UnityAdsListener();
        UnityAds.initialize(this, getString(R.string.unityGameId), unityAdsListener,testMode);
        MetaData metaData = new MetaData(this);
        // Writes a false `gdpr.consent` value into Unity's metadata and commits it.
        metaData.set("gdpr.consent", false);
        metaData.commit();
      if (game.muestraTags) Log.w("tag", "ADS INICIARANUNCIOS UNITY Iniciado");
    } catch (Exception e) {
      game.aUnity = false;
      e.printStackTrace();
      if (game.muestraTags) Log.w("tag", "ADS INICIARANUNCIOS UNITY No Iniciados!");
    }
  }

  /**
   * Keys look like "ajuste3"; int settings use the separate "ajusteint" prefix, so the same number
   * can hold a boolean and an int without clashing.
   */
  public String nombreAjuste(int numero) {
    return "ajuste" + numero;
  }

  public boolean leerAjuste (int nAjuste,boolean defecto) {
    return preferences.getBoolean(nombreAjuste(nAjuste),defecto);
  }

  public void guardarAjuste (int nAjuste,boolean valor) {
    SharedPreferences.Editor editar = preferences.edit();
    editar.putBoolean(nombreAjuste(nAjuste), valor);
    // `commit` writes to disk at once on the calling thread and returns only when done.
    editar.commit();
  }

  public String nombreAjusteInt(int numero) {
    return "ajusteint" + numero;
  }

  public int leerAjusteInt (int nAjuste,int defecto) {
    return preferences.getInt(nombreAjusteInt(nAjuste),defecto);
  }

  public void guardarAjusteInt (int nAjuste,int valor) {
    SharedPreferences.Editor editar = preferences.edit();
    editar.putInt(nombreAjusteInt(nAjuste), valor);
    editar.commit();
  }

  public String nombreRecord(int numero){
    return "record" + numero;
  }

  public String nombreEstrella(int numero){
    return "estrella" + numero;
  }

  /**
   * Completion flags live under "COM" plus the record key, for example "COMrecord5"; a missing key
   * reads as false.
   */
  public boolean leerCompletado (int nFichero) {
    return preferences.getBoolean("COM" + nombreRecord(nFichero),false); // por defecto false
  }

  public int leerEstrella (int nFichero) {
    return preferences.getInt(nombreEstrella(nFichero),0);
  }

  /**
   * Plain record under "recordN"; 0 when missing.
   */
  public int leerRecord_old (int nFichero) {
    return preferences.getInt(nombreRecord(nFichero),0);
  }

  public void guardarRecord_old (int nFichero,int nRecord) {
    // Only a higher score replaces the stored one.
    if (leerRecord_old(nFichero)<nRecord) {
      SharedPreferences.Editor editar = preferences.edit();
      editar.putInt(nombreRecord(nFichero), nRecord);
      editar.commit();
    }
  }

  /**
   * Reads a record kept as an encoded value with a check value beside it. If the stored check does
   * not match the one worked out again, it returns 0. Example: stored 307 gives 307%1023=307 and
   * 307%113=81, so check=307-81+23=249; on a match the result is (307-7)/3=100. With no keys
   * present, record 0 gives check 23, the stored check reads as 0, and the result is 0.
   */
  public int leerRecord_seguro(int nFichero){
    int record=preferences.getInt(nombreRecord(nFichero)+"n",0);
    int check=record%1023-record%113+23;
    int checkLeido=preferences.getInt(nombreRecord(nFichero)+"c",0);

    if (checkLeido!=check) return 0;
    else return (record-7)/3;
  }

  /**
   * Encodes as `nRecord*3+7` under "recordNn" with its check under "recordNc". A write happens
   * only when the score is higher than the current decoded value, which counts as 0 if the check
   * fails. nRecord must stay below about 715 million so the encoding fits in an int.
   */
  public void guardarRecord_seguro (int nFichero,int nRecord) {
    if (leerRecord_seguro(nFichero)<nRecord) {

      int record=nRecord*3+7;
      int check=record%1023-record%113+23;

      SharedPreferences.Editor editar = preferences.edit();
      editar.putInt(nombreRecord(nFichero) +"n", record);
      editar.putInt(nombreRecord(nFichero) +"c", check);

      editar.commit();
    }
  }

  public void guardarCompletado (int nFichero) {
    SharedPreferences.Editor editar = preferences.edit();
    editar.putBoolean("COM" + nombreRecord(nFichero), true);
    editar.commit();
  }

  public void guardarEstrella (int nFichero,int estrellas) {
    // Stars only ever rise; a lower or equal count is ignored.
    if (leerEstrella(nFichero)<estrellas) {
      SharedPreferences.Editor editar = preferences.edit();
      editar.putInt(nombreEstrella(nFichero), estrellas);
      editar.commit();
    }
  }

  // ORO
  public int leerOro() {
    // Gold starts at 300 when never saved.
    return preferences.getInt("oro",300);
  }

  public void guardarOro(int n) {
    SharedPreferences.Editor editar = preferences.edit();
    editar.putInt("oro", n);
    editar.commit();
  }

  /**
   * Read-add-write with no bounds, so a negative `suma` can drive gold below zero.
   */
  public void sumarOro(int suma) {
    int oro=leerOro();
    guardarOro(oro+suma);
  }


  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Builds a full-screen window holding the game panel at the exact pixel size of the display.
    // It loads preferences and sets the scale and decode density, then sets up sound, the
    // accelerometer, the ad networks and the Play Games client. The Panel must exist before any
    // draw, because it creates the shared paints.
    super.onCreate(savedInstanceState);

    // sin borde de barra y pantalla completa
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Window features are requested before `setContentView`, which Android requires.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    miPanel = new Panel(this);
    DisplayMetrics metrics = new DisplayMetrics();

    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    AnchoDevice = metrics.widthPixels;
    AltoDevice = metrics.heightPixels;

    miLinear = new LinearLayout(this);
    miLinear.setOrientation(LinearLayout.VERTICAL);
    miLinear.addView(miPanel, AnchoDevice, AltoDevice);
    setContentView(miLinear);

    preferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

    miLinear.setGravity(Gravity.BOTTOM);

    ScaleGraphicsDevice =1;

      // Bitmaps decoded later are scaled from their resource density to 240 dpi.
      EngineInDensity=240;

    // Called only after the device size and scale are set, because it derives the virtual screen
    // from them.
    calculateScreenValues();

    sPool = new SoundPool(MaxChannels, AudioManager.STREAM_MUSIC, 0);
    mContext = getApplicationContext();
    display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();

    // sensor
    mSensorManager = (SensorManager) mContext
        .getSystemService(SENSOR_SERVICE);
    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    // Without Play services Admob cannot work, so the mode is forced to Unity before either
    // network starts.
    if (!servicioGoogleDisponible()){
      game.aAdmob=false;
      game.modeTAdmobFUnity=false;
      if (game.muestraTags) Log.w("tag", "ADS SERVICIOS GOOGLE NO DISPONIBLES!!!!!!!!!");
    }

    // (Unity) Initialize Unity Ads.
    mInterstitialAd = null;
    // Unity starts first so that `mActivity` is set before any show. The mode is then fixed
    // whenever only one network is enabled.
    if (game.aUnity) iniciarAnunciosUnity();
    if (game.aAdmob) iniciarAnunciosAdmob();
    // si sólo esta Admob disponible directamente se pasa el modo a Admob
    if (game.aAdmob && !game.aUnity) game.modeTAdmobFUnity=true;
    // e igual a la inversa
    if (game.aUnity && !game.aAdmob) game.modeTAdmobFUnity=false;

    if (game.muestraTags) Log.w("tag", "ADS INICIALIZACION Mode=" + game.modeTAdmobFUnity + "  Admob=" + game.aAdmob + "  Unity=" + game.aUnity+"  Cargado="+ anuncioCargado);
      // inicializa google play games si el servicio está disponible
      mGoogleApiClient = null;
    // The Play Games client exists only with Play services; every Games method below checks it for
    // null.
    if (servicioGoogleDisponible()){
      mGoogleApiClient = new GoogleApiClient.Builder( this )
          .addConnectionCallbacks( this )
          .addOnConnectionFailedListener( this )
          .addApi( Games.API ).addScope( Games.SCOPE_GAMES )
          .build();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Connects each time the activity becomes visible; `onStop` disconnects, so the connection
    // lasts only while it is on screen.
    if( mGoogleApiClient != null ) mGoogleApiClient.connect();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if( mGoogleApiClient != null ) mGoogleApiClient.disconnect();
  }

  public GoogleApiClient mGoogleApiClient;
  private boolean mResolvingConnectionFailure = false;
  private boolean mAutoStartSignInFlow = true;
  private boolean mSignInClicked = false;

  /**
   * Tries to resolve a failed Play Games connection. `mResolvingConnectionFailure` blocks re-entry
   * until `onActivityResult` gets `RC_SIGN_IN`.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    // Attempt to resolve the connection failure using BaseGameUtils.
    // The R.string.signin_other_error value should reference a generic
    // error string in your strings.xml file, such as "There was
    // an issue with sign-in, please try again later."
    if ( mResolvingConnectionFailure ) return;

    // An automatic sign-in is tried only once per activity; after that a resolution starts only
    // after `signInClicked`.
    if ( mSignInClicked || mAutoStartSignInFlow ) {
      mAutoStartSignInFlow = false;
      mSignInClicked = false;
      mResolvingConnectionFailure = true;

      // When no resolution could be started, the flag is dropped at once so a later failure can
      // try again.
      if ( ! BaseGameUtils.resolveConnectionFailure( this, mGoogleApiClient, connectionResult,RC_SIGN_IN, getString( R.string.signin_other_error )) ) {
        mResolvingConnectionFailure = false;
      }
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
  }

  @Override
  public void onConnectionSuspended(int i) {
    // Reconnects right away after a suspended connection.
    mGoogleApiClient.connect();
  }

  public void signInClicked(){
    if (mGoogleApiClient!=null) {
      mSignInClicked = true;
      mGoogleApiClient.connect();
    }
  }

  public void signOutclicked(){
    if (mGoogleApiClient!=null) {
      mSignInClicked = false;
      // Signs out before disconnecting, while the client is still usable.
      Games.signOut( mGoogleApiClient );
      mGoogleApiClient.disconnect();
    }
  }

  public void recordsGoogleGames(){
    if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
      // Opens the leaderboard screen with request code 1 and does nothing while disconnected;
      // `onActivityResult` has no case for codes 1 and 2.
      startActivityForResult( Games.Leaderboards.getLeaderboardIntent(
          mGoogleApiClient,getString( R.string.leaderboard_id ), 1), 1 );
    }
  }


  public void logrosGoogleGames(){
    if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
      startActivityForResult( Games.Achievements.getAchievementsIntent(mGoogleApiClient), 2 );
    }
  }

  /**
   * Unlocks are sent only while connected; otherwise the call does nothing.
   */
  public void desbloqueaLogro(String id){
    if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
      Games.Achievements.unlock( mGoogleApiClient,id);
    }
  }

  public void subirRecord(int puntos){
    if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
      Games.Leaderboards.submitScore( mGoogleApiClient,getString( R.string.leaderboard_id ),puntos);
    }
  }

  public void onDestroy() {
    super.onDestroy();
    // Stops queued ad loads and shows from acting after the activity is gone.
    haTerminado = true;
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {


    // A finished sign-in resolution clears both flags; only a successful result reconnects.
    if (requestCode == RC_SIGN_IN) {
      mSignInClicked = false;
      mResolvingConnectionFailure = false;
      if (resultCode == RESULT_OK) {
        mGoogleApiClient.connect();
      }
    }
    // EXPLORADOR DE FICHEROS
    if (requestCode == RC_SELECCIONAR_FICHERO && resultCode==RESULT_OK) {

      // The picker's URI is opened through the content resolver. At most 10000 chars are read in
      // one call. ficheroTexto holds exactly the chars read.
      try{

        InputStream fis = getContentResolver().openInputStream(data.getData());
        InputStreamReader isr = new InputStreamReader(fis);
        char[] buffer_entrada = new char[10000];
        int leidos = isr.read(buffer_entrada);
        // An empty file makes `read` return -1, so `max` turns it into an empty string and not an
        // exception.
        ficheroTexto=new String(buffer_entrada, 0, Math.max(leidos, 0));
        isr.close();

      } catch (IOException e) {
        Log.e("tag", "ERROR !!!!!!!!!!!!");
      }
    }
  }

  private void calculateScreenValues() {
    // Derives the virtual screen from the device size and clears the centring offsets. Any
    // `defineVirtualScreen` call has to be repeated after this runs.
    AnchoVirtualScreen = (int) (AnchoDevice / ScaleGraphicsDevice);
    AltoVirtualScreen = (int) (AltoDevice / ScaleGraphicsDevice);
    AnchoVirtualScreenDefined = AnchoVirtualScreen;
    AltoVirtualScreenDefined = AltoVirtualScreen;
    DesplazamientoTrValueX = 0;
    DesplazamientoTrValueY =0;
  }

  protected void onPause() {
    super.onPause();
    // Hidden state stops ads. Sensors are unregistered, and music is muted but keeps playing, so
    // `onResume` only restores its volume.
    AplicacionVisible=false;
    // para sensores
    mSensorManager.unregisterListener(this);
    if (musicplaying) mPlayer.setVolume(0f, 0f);
  }

  protected void onResume() {
    super.onResume();
    AplicacionVisible=true;
    // Resets `game.mensajeErrorTiempo` and reloads fonts each time the activity returns.
    game.mensajeErrorTiempo=0;
    // para sensores
    mSensorManager.registerListener(this, mSensor,
        SensorManager.SENSOR_DELAY_GAME);
    if (musicplaying) mPlayer.setVolume(musicVolumenInterno, musicVolumenInterno);
    miJuego.cargarFuentes();
  }

  // eventos de teclado DirectionalPad y botones de mando

  public boolean onKeyDown(int keyCode, KeyEvent msg) {

    // Maps keys and gamepad buttons to the static pad flags and to the `game` movement flags. X
    // also acts as left, B as right, A as centre and fire 1, and Y as centre and fire 2. Back
    // quits at once when `game.estadoJuego` is 1 and otherwise asks first. Unmapped keys return
    // false so the system handles them.
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        PadUP = true;
        game.irArr=true;
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        PadDOWN = true;
        game.irAba=true;
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_BUTTON_X:
        PadLEFT = true;
        game.irIzq = true;
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_BUTTON_B:
        PadRIGHT = true;
        game.irDer = true;
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_BUTTON_A:
        PadCENTER = true;
        game.irDis1 = true;
        break;
      case KeyEvent.KEYCODE_BUTTON_Y:
        PadCENTER = true;
        game.irDis2 = true;
        break;
      case KeyEvent.KEYCODE_MENU:
        KeyMENU=true;
        break;
      case KeyEvent.KEYCODE_BACK:
        if (game.estadoJuego == 1) salirse();
        else {
          dialogoSalirse();
        }
        break;
      default:
        return false;
    }

    return true;

  }

  public boolean onKeyUp(int keyCode, KeyEvent msg) {

    // Clears the flag set by the same key; releasing A or Y clears `PadCENTER` even if the other
    // button is still held.
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        PadUP = false;
        game.irArr=false;
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        PadDOWN = false;
        game.irAba=false;
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_BUTTON_X:
        PadLEFT = false;
        game.irIzq=false;
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_BUTTON_B:
        PadRIGHT = false;
        game.irDer=false;
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_BUTTON_A:
        PadCENTER = false;
        game.irDis1=false;
        break;
      case KeyEvent.KEYCODE_BUTTON_Y:
        PadCENTER = false;
        game.irDis2=false;
        break;
      case KeyEvent.KEYCODE_MENU:
        KeyMENU=false;
        break;
      default:
        return false;
    }

    return true;

  }

  // SALIR DEL PROGRAMA

  private void salirse() {
    // Stops music, lets the game run its two finishing steps in order, disconnects Play Games,
    // then closes every activity of this task.
    stopMusic();
    miJuego.finishGame();
    miJuego.despuesDeFinishGame();
    if (mGoogleApiClient != null ) mGoogleApiClient.disconnect();
    finishAffinity();
  }


  public void dialogoSalirse() {
    // Marking the app hidden keeps ads from showing over the dialog; each button marks it visible
    // again.
    AplicacionVisible=false;
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.salir))
        .setCancelable(false)
        .setPositiveButton(getString(R.string.salirSi), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            AplicacionVisible=true;
            // "Yes" only sets `game.ordenIrMenu1`, leaving the game to act on it; the dialog
            // cannot be cancelled, so one of the buttons must be pressed.
            game.ordenIrMenu1 = true;
          }
        })
        .setNegativeButton(getString(R.string.salirNo), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            AplicacionVisible=true;
            dialog.cancel();
          }
        });
    builder.create().show();
  }

  // ELEGIR FICHERO A MODO DE EXPLORADOR
  public void seleccionarFicheroTexto(){

      // Opens a picker for openable plain-text files; the result arrives in `onActivityResult`
      // under `RC_SELECCIONAR_FICHERO`.
      Intent mRequestFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
      mRequestFileIntent.setType("text/plain");
      mRequestFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
      startActivityForResult(mRequestFileIntent,RC_SELECCIONAR_FICHERO);
  }

  public long currentTime() {
    return System.currentTimeMillis();
  }

  public long freeMemoryAvailable(){
    // Runs a garbage collection first, so the number counts free space in the current heap just
    // after collection.
    Runtime.getRuntime().gc();
    return Runtime.getRuntime().freeMemory();
  }

  public int pathX(int x,int y,int xd,int yd,int speed){
    // Returns the x step of a move toward (xd,yd) whose longer axis advances by about `speed`.
    // Example: from (0,0) to (10,5) at speed 4 gives 10*4/11 = 3; the +1 keeps the divisor
    // non-zero when already at the target, where it returns 0.
    int maxdx=Math.abs(x-xd);
    int maxdy=Math.abs(y-yd);
    return maxdx*speed/((maxdx>maxdy?maxdx:maxdy)+1)*(x<xd?1:-1);
  }

  public int pathY(int x,int y,int xd,int yd,int speed){
    // Same example gives 4*5/11 = 1, so the step is (3,1); both methods use the larger axis
    // distance plus 1 as the divisor.
    int maxdx=Math.abs(x-xd);
    int maxdy=Math.abs(y-yd);
    if (maxdx<=maxdy) maxdx=maxdy;
    return speed*maxdy/(maxdx+1)*(y<yd?1:-1);
  }

  // similares a los anteriores pero con decimales
  public float pathX(float x,float y,float xd,float yd,float speed){
    // Float form with +0.1f in the divisor: from (0,0) to (10,5) at speed 4 gives x about 3.96 and
    // y about 1.98; at the target both are 0.
    float maxdx=Math.abs(x-xd);
    float maxdy=Math.abs(y-yd);
    return speed*maxdx/((maxdx>maxdy?maxdx:maxdy)+0.1f)*(x<xd?1:-1);
  }

  public float pathY(float x,float y,float xd,float yd,float speed){
    float maxdx=Math.abs(x-xd);
    float maxdy=Math.abs(y-yd);
    return speed*maxdy/((maxdx>maxdy?maxdx:maxdy)+0.1f)*(y<yd?1:-1);
  }



  // MANDAR EMAIL
  public void enviarEmail(String asunto,String cuerpoMensaje){
    // Hands the subject and body to whichever app the user picks in a share chooser; no recipient
    // is set.
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("text/plain");
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, asunto);
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, cuerpoMensaje);

    startActivity(Intent.createChooser(emailIntent, "Send Quote"));
  }

  // OBTENER CANVAS DE DIBUJO EN PANTALLA O EN SPRITE

  public void setDefaultCanvas(Canvas cnvs){
    // Points drawing back at the frame canvas saved by `onDraw` after drawing into a sprite.
    engineCanvas=engineDefaultCanvas;
  }

  public boolean setSpriteCanvas(int nsprite) {
    try {
      // no es necesario de tener que liberar destruir (unlock) para que se plasmen los cambios
      engineCanvas=new Canvas(Sprites[nsprite]);
      return true;
    }catch(Exception e){
      return false;
    }
  }

  // define región de dibuja a partir de donde
  public void setClip(int x, int y, int ancho, int alto) {
    // The clip narrows the current canvas's clip region, and this class never resets it.
    engineCanvas.clipRect(new RectF(x, y, x + ancho , y + alto));
  }

  // SCALA DE COORDENADAS X,Y
  public int trValueX(int valor){
    // Turns virtual units into pixels with the centring offset added. Example: scale 1.5 and
    // offset 20 turn 100 into 170; `trValue` skips the offset for sizes.
    return (int) (valor * ScaleGraphicsDevice)+DesplazamientoTrValueX;
  }
  public int trValueY(int valor){
    return (int) (valor * ScaleGraphicsDevice)+DesplazamientoTrValueY;
  }
  public int trValue(int valor){
    return (int) (valor * ScaleGraphicsDevice);
  }

  // OPERACIONES CON SPRITES
  public boolean createSprite(int nsprite, int ancho, int alto) {
    // Frees the old bitmap in the slot first; the new one is ARGB_8888, mutable, and starts fully
    // transparent.
    try {
      removeSprite(nsprite);
      Sprites[nsprite] = Bitmap.createBitmap(ancho, alto, Config.ARGB_8888); // sin transparencia es (Config.RGB_565)
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean createSprites(int inicio,int cuantos, int ancho, int alto) {
    for (int x=0;x<cuantos;x++){
      // Stops at the first failure, keeping the sprites already made.
      if (!createSprite(inicio+x,ancho,alto)) return false;
    }
    return true;
  }

  public boolean removeSprite(int nsprite) {
    try {
      // An empty slot throws and returns false; after success the slot still holds the recycled
      // bitmap until replaced.
      if (!Sprites[nsprite].isRecycled())Sprites[nsprite].recycle();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public int getSpriteWidth(int nsprite){
    // Throws for an empty slot; no check is made.
    return Sprites[nsprite].getWidth();
  }

  public int getSpriteHeight(int nsprite){
    return Sprites[nsprite].getHeight();
  }

  public boolean loadSprite4444(int nsprite, int recid) {
    try {
      removeSprite(nsprite);

      BitmapFactory.Options opciones = new BitmapFactory.Options();
      opciones.inTargetDensity = EngineInDensity;
        // ARGB_4444 halves the memory of ARGB_8888, with 4 bits for each channel.
        opciones.inPreferredConfig=Config.ARGB_4444;
      Sprites[nsprite] = BitmapFactory.decodeResource(getResources(),
          recid, opciones);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean loadSprite(int nsprite, int recid) {
    try {
      removeSprite(nsprite);

      BitmapFactory.Options opciones = new BitmapFactory.Options();
      opciones.inTargetDensity = EngineInDensity;

      // `decodeResource` scales from the resource folder's density to `EngineInDensity`, so the
      // pixel size can differ from the file's.
      Sprites[nsprite] = BitmapFactory.decodeResource(getResources(),
          recid, opciones);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean loadScaledSprite(int nsprite, int recid, int div) {
    try {
      removeSprite(nsprite);

      BitmapFactory.Options opciones = new BitmapFactory.Options();
      // A sample size of 2 decodes about half the width and half the height.
      opciones.inSampleSize = div;
      opciones.inTargetDensity = EngineInDensity;

      Sprites[nsprite] = BitmapFactory.decodeResource(getResources(), recid,
          opciones);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean loadSpritesVertical(int nsprite,int cuantos,int recid) {
    try {
      BitmapFactory.Options opciones = new BitmapFactory.Options();
      opciones.inTargetDensity = EngineInDensity;

      // Decodes a strip laid out top to bottom and cuts it into `cuantos` frames in slots
      // `nsprite` onward. The offset is kept as a float so leftover pixels spread out: 100 px with
      // 3 frames gives frames 33 px tall at 0, 33 and 66. Each call uses the next `Strips` slot,
      // so after 50 calls it throws and returns false.
      Strips[contadorStrips] = BitmapFactory.decodeResource(getResources(), recid, opciones);
      int ciclo =nsprite;
      int sumaANCHO=Strips[contadorStrips].getWidth();
      float sumaLARGO=(float)Strips[contadorStrips].getHeight()/cuantos;
      float mLARGO=0;
      while (ciclo<nsprite+cuantos)
      {
        removeSprite(ciclo);

        Sprites[ciclo] = Bitmap.createBitmap(Strips[contadorStrips],  0, (int)mLARGO,sumaANCHO,(int)sumaLARGO);
        ciclo++;
        mLARGO+=sumaLARGO;
      }
      contadorStrips++;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean loadSpritesHorizontal(int nsprite,int cuantos,int recid) {
    try {
      BitmapFactory.Options opciones = new BitmapFactory.Options();
      opciones.inTargetDensity = EngineInDensity;

      // Same as the vertical form, cutting along the width; for example 256 px in 4 frames gives
      // 64 px frames at x 0, 64, 128 and 192.
      Strips[contadorStrips] = BitmapFactory.decodeResource(getResources(), recid, opciones);
      int ciclo =nsprite;
      int sumaANCHO=Strips[contadorStrips].getWidth();
      int sumaLARGO=Strips[contadorStrips].getHeight();
      float mANCHO=0;
      float NANCHO=(float)sumaANCHO/cuantos;
      while (ciclo<nsprite+cuantos)
      {
        removeSprite(ciclo);

        Sprites[ciclo] = Bitmap.createBitmap(Strips[contadorStrips],  (int)mANCHO, 0,(int)NANCHO,sumaLARGO);
        ciclo++;
        mANCHO+=NANCHO;
      }
      contadorStrips++;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public void drawSprite(int nsprite, int x, int y) {
    // Draws at the bitmap's own pixel size, through `FiltroSprite`'s current filter and alpha.
    engineCanvas.drawBitmap(Sprites[nsprite], x, y, FiltroSprite);
  }

  public void drawSprite(int nsprite, int x, int y, int anclaje) {
    // Moves the corner so that x,y lands on the chosen anchor. Example: a 64x32 sprite with
    // `POS_CENTER` at (100,100) is drawn from (68,84). `POS_UP_LEFT` and unknown codes leave x,y
    // as they are.
    switch (anclaje) {
      case POS_UP_RIGHT:
        x -= Sprites[nsprite].getWidth();
        break;
      case POS_DOWN_LEFT:
        y -= Sprites[nsprite].getHeight();
        break;
      case POS_DOWN_RIGHT:
        x -= Sprites[nsprite].getWidth();
        y -= Sprites[nsprite].getHeight();
        break;
      case POS_CENTER:
        x -= Sprites[nsprite].getWidth() / 2;
        y -= Sprites[nsprite].getHeight() / 2;
        break;
      case POS_UP_CENTER:
        x -= Sprites[nsprite].getWidth() / 2;
        break;
      case POS_DOWN_CENTER:
        x -= Sprites[nsprite].getWidth() / 2;
        y -= Sprites[nsprite].getHeight();
        break;
    }

    drawSprite(nsprite,x,y);
  }

  // TR = ESCALADO
  public void drawSpriteTrOld(int nsprite, int x, int y, int anclaje) {
    // Only the position is scaled; the sprite keeps its pixel size.
    drawSprite(nsprite, trValueX(x), trValueY(y), anclaje);
  }

  public void drawScaledSprite(int nsprite, int x1, int y1, int x2, int y2) {
    Rect trozo = new Rect(x1,y1,x2,y2);
    // Stretches the whole bitmap into the rectangle; x2 and y2 are the right and bottom edges, not
    // a width and height.
    engineCanvas.drawBitmap(Sprites[nsprite],null,trozo, FiltroSprite);
  }

  // TR = SCALADO
  public void drawScaledSpriteTrOld(int nsprite, int x1, int y1, int x2, int y2) {
    // Both corners go through `trValueX` and `trValueY`, so the rectangle gets the centring offset
    // as well as the scale.
    drawScaledSprite(nsprite,trValueX(x1), trValueY(y1), trValueX(x2), trValueY(y2));
  }

  /**
   * Shared by every 3D draw method; each call overwrites `mMatrix`.
   */
  Camera mCamera = new Camera();
  Matrix mMatrix = new Matrix();

  // 3D
  public void draw3DSpriteTrOld (final int nsprite, final int x, final int y, final float girox, final float giroy, final float giroz, final float escalax, final float escalay, final float anclax, final float anclay) {
    // Only x,y are scaled into pixels; the rotation and scale factors pass through unchanged.
    draw3DSpriteComplex(nsprite,trValueX(x),trValueY(y),girox,giroy,giroz,escalax,escalay,anclax,anclay);
  }

  public void drawSpriteBitmap(Bitmap sprt,int x,int y){
    engineCanvas.drawBitmap(sprt,x,y,FiltroSprite);
  }
  // 3D (MEJORADO EN FUNCION DE DEL DRAW3DSPRITECOMPLEX
  public void draw3DSpriteComplexBitmap(final Bitmap sprt, final int x, final int y, final float girox, final float giroy, final float giroz, final float escalax, final float escalay, final float anclax, final float anclay) {

    // Builds a matrix that moves the anchor point to the origin, applies the Camera rotations in
    // degrees, scales, then moves it to x,y. Example: a 100x50 bitmap with anchor 0.5,0.5 and
    // scale 2 at (200,100) has its centre at (200,100) and spans 200x100. `save` and `restore`
    // stop the rotations from adding up across calls.
    int ANCHO = sprt.getWidth();
    int ALTO = sprt.getHeight();

    // Set camera rotation
    mCamera.save();
    mCamera.rotateX(girox);
    mCamera.rotateY(giroy);
    mCamera.rotateZ(giroz);
    // Get camera matrix and apply to canvas matrix
    mCamera.getMatrix(mMatrix);
    mCamera.restore();
    // parameters x,y define that where we want to place the rotated image
    mMatrix.preTranslate(-(int) (ANCHO * anclax), -(int) (ALTO * anclay));
    // determina las nuevas medidas de ancho y alto
    mMatrix.postScale(escalax,escalay);
    mMatrix.postTranslate(x,y);
    engineCanvas.drawBitmap(sprt, mMatrix, FiltroSprite);
  }
  public void draw3DSpriteComplex(final int sprt, final int x, final int y, final float girox, final float giroy, final float giroz, final float escalax, final float escalay, final float anclax, final float anclay) {

      int ANCHO = Sprites[sprt].getWidth();
      int ALTO = Sprites[sprt].getHeight();

    // Set camera rotation
      mCamera.save();
      mCamera.rotateX(girox);
      mCamera.rotateY(giroy);
      mCamera.rotateZ(giroz);
    // Get camera matrix and apply to canvas matrix
      mCamera.getMatrix(mMatrix);
      mCamera.restore();
      // parameters x,y define that where we want to place the rotated image
      mMatrix.preTranslate(-(int) (ANCHO * anclax), -(int) (ALTO * anclay));
      // determina las nuevas medidas de ancho y alto
      mMatrix.postScale(escalax,escalay);
      mMatrix.postTranslate(x,y);
      engineCanvas.drawBitmap(Sprites[sprt], mMatrix, FiltroSprite);
   }
   // como draw3DSpriteComplexBitmap pero sin rotacion
  public void draw3DSpriteFastBitmap(final Bitmap sprt, final int x, final int y, final float escalax, final float escalay, final float anclax, final float anclay) {

    // Same pipeline without rotation; the Complex methods restore the camera after use, so its
    // matrix here carries no rotation.
    int ANCHO = sprt.getWidth();
    int ALTO = sprt.getHeight();

    // Get camera matrix and apply to canvas matrix
    mCamera.getMatrix(mMatrix);
    // parameters x,y define that where we want to place the rotated image
    mMatrix.preTranslate(-(int) (ANCHO * anclax), -(int) (ALTO * anclay));
    // determina las nuevas medidas de ancho y alto
    mMatrix.postScale(escalax,escalay);
    mMatrix.postTranslate(x,y);

    engineCanvas.drawBitmap(sprt, mMatrix, FiltroSprite);
  }

  // dibuja el area origen del bitmap en el area destino
  public void drawBitmapArea(Bitmap sprt,int x1,int y1,int x2,int y2,int x3,int y3,int x4,int y4){
    // Reuses two Rect fields so each call creates no new objects; x2,y2 and x4,y4 are right and
    // bottom edges.
    origenRect.set(x1,y1,x2,y2);
    destinoRect.set(x3,y3,x4,y4);
    engineCanvas.drawBitmap(sprt,origenRect,destinoRect, FiltroSprite);
  }

  Rect origenRect=new Rect(0,0,0,0);
  Rect destinoRect=new Rect(0,0,0,0);
  public void draw3DSpriteFast(final int sprt, final int x, final int y, final float escalax, final float escalay, final float anclax, final float anclay) {

    int ANCHO = Sprites[sprt].getWidth();
    int ALTO = Sprites[sprt].getHeight();

    // Get camera matrix and apply to canvas matrix
    mCamera.getMatrix(mMatrix);
    // parameters x,y define that where we want to place the rotated image
    mMatrix.preTranslate(-(int) (ANCHO * anclax), -(int) (ALTO * anclay));
    // determina las nuevas medidas de ancho y alto
    mMatrix.postScale(escalax,escalay);
    mMatrix.postTranslate(x,y);

    engineCanvas.drawBitmap(Sprites[sprt], mMatrix, FiltroSprite);
  }

  // COLORES
  public void setColor(int acolor,int rcolor,int gcolor,int bcolor){
    // Updates the saved copy too, so the text helpers can put this color back later.
    alphaGlobal=acolor;
    rGlobal=rcolor;
    gGlobal=gcolor;
    bGlobal=bcolor;
    MiColor.setARGB(acolor,rcolor,gcolor,bcolor);
  }

  public void setColor(int hexadecimal){
    // Splits a packed ARGB int; for example 0x80FF0000 gives alpha 128, red 255, green 0 and blue
    // 0. The mask undoes the sign bits from the shift.
    int acolor = (hexadecimal >> 24) & 0xFF;
    int rcolor = (hexadecimal >> 16) & 0xFF;
    int gcolor = (hexadecimal >> 8) & 0xFF;
    int bcolor = hexadecimal & 0xFF;
    alphaGlobal=acolor;
    rGlobal=rcolor;
    gGlobal=gcolor;
    bGlobal=bcolor;
    MiColor.setARGB(acolor,rcolor,gcolor,bcolor);
  }

  public void setColorFilterMulAdd(int  rgb_mul,int rgb_add){
    // `LightingColorFilter` multiplies each RGB channel by mul/255 and then adds add; it stays on
    // `FiltroSprite` until `resetColorFilterMulAdd`.
    ColorFilter filtroColor=new LightingColorFilter(rgb_mul,rgb_add);
    FiltroSprite.setColorFilter(filtroColor);
  }

    // para sprites transparentes, como se actua imagen por imagen
    // segun las necesidades se debera usar el setColorFilterMulAdd
   public void setColorFilterMulAdd(int  rmul,int gmul,int bmul,int rplus,int gplus,int bplus){
       // Packs the channels into one RGB int: 255,128,0 gives 0xFF8000. Each argument must be 0 to
       // 255 or it carries into the next channel.
       ColorFilter filtroColor=new LightingColorFilter(rmul*65536+gmul*256+bmul,rplus*65536+gplus*256+bplus);
       FiltroSprite.setColorFilter(filtroColor);
   }

   public void setAlpha(int alfa){
       // Affects every later sprite draw until it is changed again.
       FiltroSprite.setAlpha(alfa);
   }

   public void resetColorFilterMulAdd(){
      FiltroSprite.setColorFilter(null);
   }

    /**
     * `indiceRetro` wraps every 10, so 12 picks entry 2; a negative index gives a negative
     * remainder and throws.
     */
    public int colorRetro(int indiceRetro,boolean retro){
        // colores puros rgb
        int rgbCores[] = {
                0xFFFF00C0, // magenta
                0xFFFFD200, // amarillo
                0xFF00FF0C, // verde
                0xFFFFA200, // naranja
                0xFF00FFF0, // cian
                0xFFFF303A, // rojo
                0xFF2A4CFA, // azul
                0xFFA75734, // marron
                0xFFC6FF00, // lima
                0xFFFD75D5} // rosa
                ;
        // en modo retro el color se oscurece a la mitad
        int color=retro==false?rgbCores[indiceRetro%10]:((rgbCores[indiceRetro%10]&0xfefefe)>>1) | 0xff000000;
        return color;
    }

    public void setColorFilterRetro(int indiceRetro,boolean retro){
        // Used as a multiply color with nothing added, so it tints sprites toward the palette
        // color.
        setColorFilterMulAdd(colorRetro(indiceRetro,retro), 0);
    }

  // ANTIALIAS
  public void setAntialias(boolean antialias){
    // Affects only shapes and text, not sprites.
    MiColor.setAntiAlias(antialias);

  }

  // W = width = ancho, H = high = alto
  // DIBUJAR UNA LINEA

  public void drawLinea(int x1, int y1, int x2, int y2) {
    // Uses `MiColor`'s current color, stroke and antialias.
    engineCanvas.drawLine(x1, y1, x2, y2, MiColor);
  }

  // TR = ESCALADO
  public void drawLineaTr(int x1, int y1, int x2, int y2) {
    // Both end points get the scale and the centring offset.
    drawLinea(trValueX(x1), trValueY(y1), trValueX(x2), trValueY(y2));
  }

  // DIBUJAR UNA AREA

  public void fillArea(int x1, int y1, int x2, int y2) {
    // x2,y2 are the right and bottom edges.
    engineCanvas.drawRect(x1, y1, x2, y2, MiColor);
  }

  // TR = ESCALADO
  public void fillAreaTr(int x1, int y1, int x2, int y2) {
    // Both corners get the scale and the centring offset.
    fillArea(trValueX(x1), trValueY(y1), trValueX(x2), trValueY(y2));
  }

  // PANTALLA VIRTUAL TR
  public void defineVirtualScreen(int ancho,int alto){
    // Centres a virtual screen of the given size inside the computed one and stores the spare half
    // as pixel offsets. Example: at scale 1, fitting 480x720 into 480x800 gives offsetY = 40 and
    // offsetX = 0.
    DesplazamientoTrValueX =trValue((AnchoVirtualScreen-ancho)/2);
    DesplazamientoTrValueY =trValue((AltoVirtualScreen-alto)/2);
    AnchoVirtualScreenDefined=ancho;
    AltoVirtualScreenDefined=alto;
  }

  public void clear(){
    // The CLEAR mode erases the whole canvas inside its clip to transparent.
    Paint p = new Paint();
    p.setXfermode(new PorterDuffXfermode( android.graphics.PorterDuff.Mode.CLEAR));
    engineCanvas.drawPaint(p);
  }

  public void circle(float x,float y,float radio){
    // Filled or stroked according to `MiColor`'s style.
    engineCanvas.drawCircle(x,y,radio,MiColor);
  }

  /**
   * Paints the bars outside the centred virtual screen with the current `MiColor`. Example:
   * offsetY 40 on an 800 px device fills rows 0 to 40 and 759 to 800.
   */
  public void  clearLimits(){
    // bordes virtuales
    if (DesplazamientoTrValueY>0) {
      // por separado en la parte superior e inferior
      fillArea(0, 0, AnchoDevice, DesplazamientoTrValueY);
      fillArea(0, AltoDevice - DesplazamientoTrValueY - 1, AnchoDevice, AltoDevice);
    }

    if (DesplazamientoTrValueX>0) {
      // por separado en la izquierda y derecha
      fillArea(0, 0, DesplazamientoTrValueX, AltoDevice);
      fillArea(AnchoDevice - DesplazamientoTrValueX - 1, 0, AnchoDevice, AltoDevice);
    }
  }

 // dibujar texto
  public void setText(int textsize){
    // `MiColor` starts at size 10, which matches the initial `lastTextSize`.
    MiColor.setTextSize(textsize);
    lastTextSize=textsize;
  }
  public void setTextScaleX(float escalatexto){
    MiColor.setTextScaleX(escalatexto);
  }

  public void setTextAlign(int aTexto){
    anchorGlobal=aTexto;
    // Only the three top anchors change the paint's alignment; the other codes are remembered in
    // `anchorGlobal` but leave the alignment as it was.
    switch (aTexto){
      case POS_UP_LEFT:MiColor.setTextAlign(Paint.Align.LEFT);break;
      case POS_UP_CENTER:MiColor.setTextAlign(Paint.Align.CENTER);break;
      case POS_UP_RIGHT:MiColor.setTextAlign(Paint.Align.RIGHT);break;
    }
  }

  public int getTextWidth(String text){
    return (int) MiColor.measureText(text);
  }

  public void drawText(String texto, int x, int y) {
    // y is the text baseline, not its top.
    engineCanvas.drawText(texto, x, y, MiColor);
  }

  // los siguientes usan el metodo anterior
  public void drawText(String texto, int x, int y,int anclaje) {
    // Puts the previous anchor back, so a one-off alignment does not leak into later text.
    int ultimoAnclaje=anchorGlobal;
    setTextAlign(anclaje);
    drawText(texto,x,y);
    setTextAlign(ultimoAnclaje);
  }

  public void drawTextTr(String texto, int x, int y) {
    // Position only; the text size is not scaled.
    drawText(texto, trValueX(x), trValueY(y));
  }

  public void drawTextTr(String texto, int x, int y, int anclaje) {
    drawText(texto, trValueX(x), trValueY(y), anclaje);
  }

  // TEXTO CON SOMRA, TAMBIÉN SE PUEDE USAR EL setTextAlign

  public void drawShadowedText(String texto, int x, int y, int gradosDespl, int rgbcolorSombra) {
    // se guarda el estado de la fuente y color actual
    int ma=alphaGlobal;
    // The previous color is rebuilt from the saved copy, so it is right only if it was last set
    // through `setColor`.
    int mr=rGlobal;
    int mg=gGlobal;
    int mb=bGlobal;

    // se dibuja la sombra
    setColor(rgbcolorSombra);
    // The top byte of the shadow color is its alpha, so a value without it, such as 0x000000,
    // draws an invisible shadow.
    drawText(texto, x + gradosDespl, y + gradosDespl);
    // se vuelve a dibujar el color actual
    setColor(ma,mr,mg,mb);
    drawText(texto, x, y);
  }

  // los siguientes usan el metodo anterior
  public void drawShadowedText(String texto, int x, int y, int anclaje, int gradosDespl, int rgbcolorSombra) {
    int ultimoAnclaje=anchorGlobal;
    setTextAlign(anclaje);
    drawShadowedText(texto,x,y,gradosDespl,rgbcolorSombra);
    setTextAlign(ultimoAnclaje);
  }


  public void drawShadowedTextTr(String texto, int x, int y, int gradosDespl, int rgbcolorSombra) {
    // The offset is scaled as a size, without the centring offset.
    drawShadowedText(texto, trValueX(x), trValueY(y), trValue(gradosDespl), rgbcolorSombra);
  }

  public void drawShadowedTextTr(String texto, int x, int y, int anclaje, int gradosDespl, int rgbcolorSombra) {
    int ultimoAnclaje=anchorGlobal;
    setTextAlign(anclaje);
    // The anchor is set here and again inside the helper that takes an anchor; both restore the
    // earlier value.
    drawShadowedTextTr(texto, x, y, gradosDespl, rgbcolorSombra);
    setTextAlign(ultimoAnclaje);
  }


  // TEXTO CON BORDE, TAMBIÉN SE PUEDE USAR EL setTextAlign

  public void drawOutlinedText(String texto, int x, int y, int gradosDespl, int rgbcolorBorde) {
    // se guarda el estado de la fuente y color actual
    int ma=alphaGlobal;
    // Draws the text nine times: eight copies in the border color around it, then the text itself
    // in the saved color.
    int mr=rGlobal;
    int mg=gGlobal;
    int mb=bGlobal;

    // se dibuja el borde
    setColor(rgbcolorBorde);
    // The eight copies at ±`gradosDespl` on both axes and diagonals form a border that wide; the
    // border color's top byte is its alpha.
    drawText(texto, x + gradosDespl, y);
    drawText(texto, x -gradosDespl, y);
    drawText(texto, x , y+gradosDespl);
    drawText(texto, x , y-gradosDespl);
    drawText(texto, x + gradosDespl, y+gradosDespl);
    drawText(texto, x -gradosDespl, y-gradosDespl);
    drawText(texto, x -gradosDespl, y+gradosDespl);
    drawText(texto, x + gradosDespl, y-gradosDespl);

    // se vuelve a dibujar el color actual
    setColor(ma,mr,mg,mb);
    drawText(texto, x, y);
  }
  // los siguientes usan el metodo anterior
  public void drawOutlinedText(String texto, int x, int y, int anclaje, int gradosDespl, int rgbcolorBorde) {
    int ultimoAnclaje=anchorGlobal;
    setTextAlign(anclaje);
    drawOutlinedText(texto,x,y,gradosDespl,rgbcolorBorde);
    setTextAlign(ultimoAnclaje);
  }


  public void drawOutlinedTextTr(String texto, int x, int y, int gradosDespl, int rgbcolorSombra) {
    // The border width is scaled as a size.
    drawOutlinedText(texto, trValueX(x), trValueY(y), trValue(gradosDespl), rgbcolorSombra);
  }

  public void drawOutlinedTextTr(String texto, int x, int y, int anclaje, int gradosDespl, int rgbcolorSombra) {
    int ultimoAnclaje=anchorGlobal;
    setTextAlign(anclaje);
    drawOutlinedTextTr(texto, x, y, gradosDespl, rgbcolorSombra);
    setTextAlign(ultimoAnclaje);
  }

  // SONIDO  +++++++++++++++++++++++++++++++++++++++++++++++

  public boolean loadSound(int ind, int rid) {
    try {
      // `SoundPool.load` works in the background, so playing just after loading may be silent; the
      // returned id goes into the slot.
      Sound[ind] = sPool.load(getBaseContext(), rid, 1);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean loadMusic(int ind, int rid) {
    try {
      // Only the resource id is kept; the player is built from it in `playMusic`.
      Music[ind] = rid;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public void playSound(int ind, float volume) {
    // Plays once at normal rate with the same volume on both sides; volume runs from 0 to 1.
    sPool.play(Sound[ind], volume, volume, 1, 0, 1);
  }

  /**
   * Only one track plays at a time. A running track is stopped and released before the new player
   * is created.
   */
  public void playMusic(int ind, boolean loop, float volume) {
    // The volume is saved so `onResume` can restore it after `onPause` mutes the player; only
    // `IllegalStateException` is caught here.
    try {
      // si ya hay música reproduciendo, no se admite solapamiento y se detiene
      if (musicplaying) {
        mPlayer.stop();
        mPlayer.release();
      }
      mPlayer = MediaPlayer.create(getBaseContext(), Music[ind]);
      musicVolumenInterno = volume;
      mPlayer.setVolume(musicVolumenInterno, musicVolumenInterno);

      mPlayer.setLooping(loop);
      mPlayer.start();
      musicplaying = true;
    }
    catch (IllegalStateException err) {
      err.printStackTrace();
    }
  }

  public void stopSound() {
    // Pauses every active SoundPool stream.
    sPool.autoPause();
  }

  public void stopMusic() {
    if(musicplaying) {
      // The player is released, so `musicplaying` must go false before anything uses `mPlayer`
      // again.
      mPlayer.stop();
      mPlayer.release();
    }
    musicplaying = false;
  }

  public void removeSound(int ind) {
    // Drops only the stored id; the sample stays loaded in the pool.
    Sound[ind] = 0;
  }

  public void removeMusic(int ind) {
    Music[ind] = 0;
  }

  // clase del panel del juego

  class Panel extends View{
    /**
     * The panel is the drawing surface and frame driver. It is focusable so key events reach the
     * activity, and its constructor makes the two static paints white, with antialiasing.
     */
    public Panel(Context context) {
      super(context);

      setFocusable(true);
      setFocusableInTouchMode(true);

      MiColor=new Paint();
      // suaviza los textos, el dibujo de fuentes
      MiColor.setAntiAlias(true);
      MiColor.setTextSize(10);
      MiColor.setARGB(255,255,255,255);

      // filtro de colores para los sprites. El Anti alias afecta a las rotaciones
       FiltroSprite=new Paint();
      FiltroSprite.setAntiAlias(true);
      FiltroSprite.setARGB(255,255,255,255);
      invalidate();
    }

    private void game(){

      // While an ad shows, frames still redraw but game logic does not advance.
      if(gameFrozen) return;
      miJuego.processGame();

    }

    // dibuja el canvas

    protected void onDraw(Canvas canvas) {

      // Every drawing helper targets the canvas of the frame in progress, so the helpers are valid
      // only during `onDraw` or after `setSpriteCanvas`.
      engineCanvas=engineDefaultCanvas=canvas;

      switch(AppState){
        case 0: miJuego.initGame();
          AppState=1;
          break;
        case 1:
          // start game
          game();
          break;
      }

      // Requesting the next draw at the end of each frame keeps the game loop running on the UI
      // thread.
      invalidate();

    }

    // eventos de toque
		@Override
		public boolean onTouchEvent(MotionEvent ev){
			// Touch input goes straight to the game, and its return value decides whether the
			// event counts as handled.
			return miJuego.onTouch(ev);
		}

    @Override
    public boolean onTrackballEvent(MotionEvent ev){
      return miJuego.onTrackball(ev);
    }


    // para la orientacion/rotacion del dispositivo
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      synchronized (holder) {
        AnchoDevice = width;
        AltoDevice = height;
        calculateScreenValues();
      }
    }
  }  // FIN DE LA CLASE PARA EL CANVAS




  private class UnityAdsListener implements IUnityAdsListener {

    // Implement the IUnityAdsListener interface methods:
    @Override
    public void onUnityAdsReady(String placementId) {
    }

    @Override

    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
      // The game runs again whether the ad finished, was skipped or errored.
      gameFrozen=false;
    }

    @Override
    public void onUnityAdsStart(String placementId) {
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        gameFrozen=false;
      }
  }
}
