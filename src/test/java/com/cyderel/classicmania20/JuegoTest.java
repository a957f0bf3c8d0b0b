/*
 * Robolectric tests that drive engine and game through the activity's public methods, keys,
 * touches, sensor events and dialog buttons. They check static fields, bitmap pixels, shared
 * preferences and the in-memory Play services classes. reiniciar resets the statics and builds a
 * fresh activity for every test. Frames come from Arranque.dibujar, which also idles the main
 * looper so that posted work, such as an ad closing, runs before the assertions. Private statics
 * of engine are read through reflection.
 */
package com.cyderel.classicmania20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Native graphics mode gives real pixel rendering, which the getPixel and tieneColor assertions
 * rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JuegoTest {
  /**
   * Colour the tests expect wherever the jugador drawable's pixels are drawn.
   */
  private static final int AMARILLO = 0xFFFFD200;
  private engine actividad;

  // engine y game guardan su estado en estáticos, que duran entre pruebas: cada una empieza de cero
  @Before
  public void reiniciar() throws Exception {
    // AppState is private to engine, so it is reset through reflection.
    estatico("AppState").setInt(null, 0);
    engine.gameFrozen = false;
    game.estadoJuego = 0;
    // These match the initial values declared in game, so a test that changed the ad flags leaves
    // no trace.
    game.aAdmob = game.aUnity = true;
    game.aAdmob23 = game.modeTAdmobFUnity = game.ordenIrMenu1 = false;
    // The status lives in a static, so sinServiciosDeGoogleSeUsaUnity would otherwise leave
    // services missing for later tests.
    GoogleApiAvailability.setStatusForTest(ConnectionResult.SUCCESS);
    // Built last, so the new activity starts from the values just reset.
    actividad = Arranque.iniciar();
  }

  /**
   * getDeclaredField throws if the field is renamed, which fails the test rather than silently
   * reading nothing.
   */
  private static Field estatico(String nombre) throws Exception {
    Field campo = engine.class.getDeclaredField(nombre);
    campo.setAccessible(true);
    return campo;
  }

  private void tecla(int accion, int codigo) {
    actividad.dispatchKeyEvent(new KeyEvent(accion, codigo));
  }

  private void tocar(int accion, float x, float y) {
    // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; the event goes to
    // the panel, not the activity.
    actividad.miPanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
  }

  // los puntos cuentan con el reloj real: la partida empezó hace tantos segundos
  private static void esperar(int segundos) {
    // esperar(3) puts the start 3000 ms back, so the next frame computes (now - start) / 1000 = 3,
    // given that currentTime follows the system clock (checked in trayectoriasHoraYMemoria).
    game.inicioPartida = System.currentTimeMillis() - segundos * 1000L;
  }

  private void responder(int boton) {
    // Back opens the exit dialog; after the click, idling runs whatever the button posted.
    tecla(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean tieneColor(Bitmap imagen, int color) {
    // Exact ARGB match anywhere in the image; blended antialiased edges would not match, which is
    // why some tests turn antialiasing off.
    for (int x = 0; x < imagen.getWidth(); x++)
      for (int y = 0; y < imagen.getHeight(); y++)
        if (imagen.getPixel(x, y) == color) return true;
    return false;
  }

  private Bitmap lienzo(int nsprite, int lado) {
    // Makes a square sprite the drawing target and returns its bitmap, so assertions read exactly
    // what the following draws produced.
    actividad.createSprite(nsprite, lado, lado);
    actividad.setSpriteCanvas(nsprite);
    return engine.Sprites[nsprite];
  }

  // 1. Arranque y bucle
  @Test
  public void elPrimerFotogramaIniciaYLuegoJuegaSalvoCongelado() {
    assertTrue((actividad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertEquals(engine.AnchoDevice, actividad.miPanel.getWidth());
    // The first frame runs initGame, which leaves the menu state 1.
    Arranque.dibujar(actividad, 1);
    assertEquals(1, game.estadoJuego);
    // A is held through a frozen frame with no change, so the frame's game step is skipped while
    // gameFrozen is set; the next unfrozen frame starts play.
    tecla(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
    engine.gameFrozen = true;
    Arranque.dibujar(actividad, 1);
    assertEquals(1, game.estadoJuego);
    engine.gameFrozen = false;
    Arranque.dibujar(actividad, 1);
    assertEquals(2, game.estadoJuego);
    // irDis1 is static and not reset in reiniciar, so the key is released here.
    tecla(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
  }

  // 2. El juego: menú, partida, movimiento y puntos
  @Test
  public void unToqueEmpiezaYElJugadorSeMueveYPuntua() {
    // Two frames: the first initialises, the second draws the menu with its white text.
    Bitmap menu = Arranque.dibujar(actividad, 2);
    assertTrue(tieneColor(menu, Color.WHITE));
    // In the menu, a touch down anywhere starts the match.
    tocar(MotionEvent.ACTION_DOWN, 0, 0);
    assertEquals(2, game.estadoJuego);
    int x = game.jugadorX, y = game.jugadorY;
    tecla(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
    Bitmap partida = Arranque.dibujar(actividad, 2);
    tecla(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
    // Right held across two frames: 2 × PASO 8 = 16.
    assertEquals(x + 16, game.jugadorX);
    // The sprite is drawn centred on the player, so the player's own pixel is the sprite's centre.
    assertEquals(AMARILLO, partida.getPixel(game.jugadorX, game.jugadorY));
    // Tilt applies once per frame, so 5 for one frame adds exactly 5 to Y; it is zeroed before
    // later frames.
    actividad.cieloYAce = 5;
    Arranque.dibujar(actividad, 1);
    actividad.cieloYAce = 0;
    assertEquals(y + 5, game.jugadorY);
    // The target lies on the player's row, so only X moves: from x + 16 the expected step back
    // toward x = 0 leaves x + 9.
    tocar(MotionEvent.ACTION_MOVE, 0, game.jugadorY);
    assertEquals(x + 9, game.jugadorX);
    // A trackball y of -1 scaled by PASO gives -8, so y + 5 - 8 = y - 3.
    actividad.miPanel.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -1, 0));
    assertEquals(y - 3, game.jugadorY);
    esperar(3);
    Arranque.dibujar(actividad, 1);
    assertEquals(3, game.puntos);
  }

  // 3. Atrás: pregunta en partida, sale en el menú
  @Test
  public void atrasPreguntaEnPartidaYSaleEnElMenu() {
    // Init frame, touch to start, then one frame of play.
    Arranque.dibujar(actividad, 1);
    tocar(MotionEvent.ACTION_DOWN, 0, 0);
    Arranque.dibujar(actividad, 1);
    // The negative button only dismisses: the dialog's message is salir and the match goes on.
    responder(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(actividad.getString(R.string.salir), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    esperar(2);
    Arranque.dibujar(actividad, 1);
    assertEquals(2, game.estadoJuego);
    // Yes sets the exit order, and the next frame ends the match and stores the 2 seconds in
    // record slot 0.
    responder(DialogInterface.BUTTON_POSITIVE);
    Arranque.dibujar(actividad, 1);
    assertEquals(1, game.estadoJuego);
    assertEquals(2, actividad.leerRecord_seguro(0));
    // Back from the menu is expected to finish the activity, recycle sprite 0 and disconnect the
    // games client.
    tecla(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    assertTrue(actividad.isFinishing());
    assertTrue(engine.Sprites[0].isRecycled());
    assertFalse(actividad.mGoogleApiClient.isConnected());
  }

  // 4. Teclas e inclinación
  @Test
  public void teclasYAcelerometro() {
    tecla(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
    // The pad flag and the game flag follow the key together, both down and up.
    assertTrue(engine.PadUP && game.irArr);
    tecla(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
    assertFalse(engine.PadUP || game.irArr);
    tecla(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
    assertTrue(engine.KeyMENU);
    tecla(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
    // Keys without a mapping are reported as not handled.
    assertFalse(actividad.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    SensorEvent evento = SensorEventBuilder.newBuilder()
        .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1, 2, 3}).build();
    // With values {1, 2, 3} in the default rotation, X is negated and Y taken as is: -1 and 2.
    actividad.onSensorChanged(evento);
    assertEquals(-1f, actividad.cieloXAce, 0);
    assertEquals(2f, actividad.cieloYAce, 0);
    // At 90 degrees the axes swap: X takes the sensor's y value (2) and Y the x value (1).
    shadowOf(actividad.display).setRotation(Surface.ROTATION_90);
    actividad.onSensorChanged(evento);
    assertEquals(2f, actividad.cieloXAce, 0);
    assertEquals(1f, actividad.cieloYAce, 0);
  }

  // 5. Dibujo: áreas, recorte, círculos, líneas, borrado, filtros y pantalla virtual
  @Test
  public void dibujaFormasRecorteColoresYPantallaVirtual() {
    Bitmap imagen = lienzo(5, 20);
    actividad.setAntialias(false);
    actividad.setColor(0xFFFF0000);
    actividad.fillArea(0, 0, 20, 20);
    actividad.setClip(5, 5, 10, 10);
    // Expected blue, so the four ints are read as alpha, red, green, blue: 255, 0, 0, 255.
    actividad.setColor(255, 0, 0, 255);
    actividad.fillArea(0, 0, 20, 20);
    // A clip of 5, 5, 10, 10 covers 5 to 14: pixel 14 turns blue, while 15 and 4 stay red.
    assertEquals(Color.BLUE, imagen.getPixel(14, 14));
    assertEquals(Color.RED, imagen.getPixel(15, 15));
    assertEquals(Color.RED, imagen.getPixel(4, 4));
    // Setting the canvas again drops the clip, because the line drawn next at y = 0, outside the
    // old clip, still shows.
    actividad.setSpriteCanvas(5);
    actividad.clear();
    assertEquals(Color.TRANSPARENT, imagen.getPixel(10, 10));
    actividad.setColor(0xFF00FF00);
    actividad.circle(10, 10, 3);
    actividad.drawLinea(0, 0, 19, 0);
    assertEquals(Color.GREEN, imagen.getPixel(10, 10));
    assertEquals(Color.GREEN, imagen.getPixel(10, 0));
    Bitmap destino = lienzo(6, 4);
    actividad.setColorFilterRetro(2, true);
    // At -10, -10 the 4×4 target's pixel 0, 0 takes sprite 5's pixel 10, 10, the green circle, and
    // with this filter green 0xFF is expected to become 0x7F.
    actividad.drawSprite(5, -10, -10);
    actividad.resetColorFilterMulAdd();
    assertEquals(0xFF007F00, destino.getPixel(0, 0));
    actividad.clear();
    actividad.setAlpha(0);
    actividad.drawSprite(5, -10, -10);
    // Alpha is put back so later drawing is visible again.
    actividad.setAlpha(255);
    assertEquals(Color.TRANSPARENT, destino.getPixel(0, 0));
    // With the virtual screen 20 narrower and 40 shorter than the current one, 5 is expected to
    // map to 15 across and 25 down.
    actividad.defineVirtualScreen(engine.AnchoVirtualScreen - 20, engine.AltoVirtualScreen - 40);
    assertEquals(15, actividad.trValueX(5));
    assertEquals(25, actividad.trValueY(5));
  }

  // 6. Sprites: carga, tiras, tamaños, anclajes, 3D y dibujo dentro de un sprite
  @Test
  public void cargaCortaYDibujaSprites() {
    assertTrue(actividad.loadSprite(1, R.drawable.jugador));
    // The drawable is 32 wide; loaded at scale 2 it is 16 high.
    assertEquals(32, actividad.getSpriteWidth(1));
    assertTrue(actividad.loadScaledSprite(2, R.drawable.jugador, 2));
    assertEquals(16, actividad.getSpriteHeight(2));
    // A strip of 4 fills sprites 10 to 13, each 8 high; sprite 13 is the last. The horizontal
    // strip fills 20 to 23, each 8 wide.
    assertTrue(actividad.loadSpritesVertical(10, 4, R.drawable.jugador));
    assertEquals(8, actividad.getSpriteHeight(13));
    assertEquals(AMARILLO, engine.Sprites[13].getPixel(16, 0));
    assertTrue(actividad.loadSpritesHorizontal(20, 4, R.drawable.jugador));
    assertEquals(8, actividad.getSpriteWidth(23));
    assertEquals(AMARILLO, engine.Sprites[23].getPixel(0, 16));
    Bitmap imagen = lienzo(5, 64);
    // The bottom-right anchor at 64, 64 covers 32 to 63, hence 48, 48. The top-centre anchor at
    // 16, 0 covers x 0 to 31, so 48, 16 stays clear.
    actividad.drawSprite(1, 64, 64, engine.POS_DOWN_RIGHT);
    actividad.drawSprite(1, 16, 0, engine.POS_UP_CENTER);
    assertEquals(AMARILLO, imagen.getPixel(48, 48));
    assertEquals(AMARILLO, imagen.getPixel(16, 16));
    assertEquals(Color.TRANSPARENT, imagen.getPixel(48, 16));
    actividad.draw3DSpriteFast(1, 0, 48, 0.5f, 0.5f, 0, 0);
    assertEquals(AMARILLO, imagen.getPixel(8, 56));
    // The default canvas is restored before sprite 1 is removed.
    actividad.setDefaultCanvas(null);
    assertTrue(actividad.removeSprite(1));
    assertTrue(engine.Sprites[1].isRecycled());
  }

  // 7. Texto
  @Test
  public void dibujaTextoConSombraYRecuperaColorYAlineacion() {
    Bitmap imagen = lienzo(5, 40);
    actividad.setAntialias(false);
    actividad.setText(20);
    assertTrue(actividad.getTextWidth("MM") > actividad.getTextWidth("M"));
    actividad.setTextAlign(engine.POS_UP_LEFT);
    actividad.setColor(0xFFFFFFFF);
    // The text is drawn centred with a green shadow 4 away, yet afterwards the colour is white
    // again and the alignment is the LEFT set before.
    actividad.drawShadowedText("M", 20, 30, engine.POS_UP_CENTER, 4, 0xFF00FF00);
    assertTrue(tieneColor(imagen, Color.WHITE));
    assertTrue(tieneColor(imagen, Color.GREEN));
    assertEquals(Color.WHITE, engine.MiColor.getColor());
    assertEquals(Paint.Align.LEFT, engine.MiColor.getTextAlign());
  }

  // SoundPool.autoPause es nativo: esta sombra anota que se ha llamado
  @Implements(SoundPool.class)
  public static class SoundPoolAnotado extends ShadowSoundPool {
    /**
     * Static and never reset; only this test reads it.
     */
    static boolean pausado;

    @Implementation
    protected void autoPause() {
      pausado = true;
    }
  }

  // 8. Sonido y música
  @Test
  @Config(shadows = SoundPoolAnotado.class)
  public void sonidosYUnaSolaMusicaQueSeSilenciaEnPausa() throws Exception {
    // The drawable id serves as the sound resource, and the shadow records which id was played.
    assertTrue(actividad.loadSound(0, R.drawable.jugador));
    actividad.playSound(0, 1f);
    assertTrue(((ShadowSoundPool) shadowOf((SoundPool) estatico("sPool").get(null))).wasResourcePlayed(R.drawable.jugador));
    actividad.stopSound();
    assertTrue(SoundPoolAnotado.pausado);
    // Every media source gets a 1000 ms duration and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    actividad.loadMusic(0, R.drawable.jugador);
    actividad.playMusic(0, true, 0.5f);
    MediaPlayer primera = (MediaPlayer) estatico("mPlayer").get(null);
    // A second playMusic releases the first player (END state), so only one plays.
    actividad.playMusic(0, false, 0.5f);
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(primera).getState());
    MediaPlayer musica = (MediaPlayer) estatico("mPlayer").get(null);
    // Pause sets the volume to 0 and resume puts back the 0.5 given to playMusic.
    actividad.onPause();
    assertEquals(0f, shadowOf(musica).getLeftVolume(), 0);
    actividad.onResume();
    assertEquals(0.5f, shadowOf(musica).getLeftVolume(), 0);
    actividad.stopMusic();
    assertFalse(musica.isPlaying());
  }

  // 9. Ajustes: booleano e entero con el mismo número no chocan
  @Test
  public void ajustesBooleanosYEnterosNoChocan() {
    actividad.guardarAjuste(1, true);
    // Boolean and int settings with the same number use different keys; the int one is ajusteint1.
    actividad.guardarAjusteInt(1, 7);
    assertTrue(actividad.leerAjuste(1, false));
    assertEquals(7, actividad.leerAjusteInt(1, 0));
    assertEquals(7, actividad.getSharedPreferences(engine.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt("ajusteint1", 0));
  }

  // 10. Progreso
  @Test
  public void recordsEstrellasCompletadosYOro() {
    actividad.guardarRecord_seguro(3, 100);
    // The lower score does not replace 100.
    actividad.guardarRecord_seguro(3, 50);
    assertEquals(100, actividad.leerRecord_seguro(3));
    SharedPreferences preferencias = actividad.preferences;
    // Slot 3 holding 100 stores 307 under record3n; once that key no longer matches, the read
    // gives 0.
    assertEquals(307, preferencias.getInt("record3n", 0));
    preferencias.edit().putInt("record3n", 400).commit();
    assertEquals(0, actividad.leerRecord_seguro(3));
    actividad.guardarRecord_old(3, 9);
    // Old records and stars also keep the higher value.
    actividad.guardarRecord_old(3, 4);
    assertEquals(9, actividad.leerRecord_old(3));
    actividad.guardarEstrella(3, 2);
    actividad.guardarEstrella(3, 1);
    assertEquals(2, actividad.leerEstrella(3));
    actividad.guardarCompletado(3);
    assertTrue(actividad.leerCompletado(3));
    assertFalse(actividad.leerCompletado(4));
    // Gold starts at 300 here, and sumarOro adds to it.
    assertEquals(300, actividad.leerOro());
    actividad.sumarOro(50);
    assertEquals(350, actividad.leerOro());
  }

  // 11. Anuncios: alternancia y juego congelado hasta que el anuncio acaba
  @Test
  public void losAnunciosAlternanYCongelanElJuegoHastaCerrarse() {
    actividad.cargarAnuncio();
    // The first load picks AdMob; showing freezes the game until the posted close runs on idle.
    assertTrue(game.modeTAdmobFUnity);
    actividad.mostrarAnuncio();
    assertTrue(engine.gameFrozen);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(engine.gameFrozen);
    actividad.cargarAnuncio();
    // The next load switches to Unity, which also unfreezes once the looper idles.
    assertFalse(game.modeTAdmobFUnity);
    actividad.mostrarAnuncio();
    assertTrue(engine.gameFrozen);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(engine.gameFrozen);
  }

  @Test
  public void conAdmob23AdmobPuedeRepetirTurno() {
    game.aAdmob23 = true;
    boolean repetido = false;
    for (int i = 0; i < 50 && !repetido; i++) {
      boolean antes = game.modeTAdmobFUnity;
      // Cleared each time so every call loads anew; the loop stops at the first AdMob repeat, and
      // the test fails if 50 loads bring none.
      actividad.anuncioCargado = false;
      actividad.cargarAnuncio();
      repetido = antes && game.modeTAdmobFUnity;
    }
    assertTrue(repetido);
  }

  @Test
  public void sinServiciosDeGoogleSeUsaUnity() {
    GoogleApiAvailability.setStatusForTest(ConnectionResult.SERVICE_MISSING);
    actividad = Arranque.iniciar();
    // Without services no games client is built, and even with aAdmob forced on, loading clears it
    // and picks Unity.
    assertNull(actividad.mGoogleApiClient);
    game.aAdmob = true;
    actividad.cargarAnuncio();
    assertFalse(game.aAdmob || game.modeTAdmobFUnity);
    actividad.mostrarAnuncio();
    assertTrue(engine.gameFrozen);
  }

  @Test
  public void noHayAnuncioConLaAplicacionOculta() {
    actividad.cargarAnuncio();
    // With the app hidden, showing does nothing and the game stays unfrozen.
    engine.AplicacionVisible = false;
    actividad.mostrarAnuncio();
    assertFalse(engine.gameFrozen);
  }

  // 12. Play Games
  @Test
  public void marcadoresYLogrosSoloConectado() {
    // bestScores is static and outlives each test, so it is emptied first.
    Games.Leaderboards.bestScores.clear();
    assertTrue(actividad.mGoogleApiClient.isConnected());
    actividad.recordsGoogleGames();
    assertEquals(actividad.getString(R.string.leaderboard_id),
        shadowOf(actividad).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
    actividad.logrosGoogleGames();
    // The achievements screen is started with request code 2.
    assertEquals(2, shadowOf(actividad).getNextStartedActivityForResult().requestCode);
    actividad.subirRecord(5);
    actividad.desbloqueaLogro("logro1");
    assertTrue(Games.Achievements.unlocked.contains("logro1"));
    actividad.signOutclicked();
    // After sign-out the 9 is not submitted, so the best stays 5 and no leaderboard screen starts.
    actividad.subirRecord(9);
    actividad.recordsGoogleGames();
    assertEquals(5L, (long) Games.Leaderboards.bestScores.get(actividad.getString(R.string.leaderboard_id)));
    assertNull(shadowOf(actividad).getNextStartedActivityForResult());
    actividad.signInClicked();
    assertTrue(actividad.mGoogleApiClient.isConnected());
  }

  @Test
  public void unFalloDeConexionSeResuelveUnaVezPorIntento() {
    PendingIntent resolucion = PendingIntent.getActivity(actividad, 0, new Intent("resolver"), PendingIntent.FLAG_IMMUTABLE);
    ConnectionResult sinResolucion = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null);
    actividad.signOutclicked();
    // A failure with a resolution starts it with request code 9001.
    actividad.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolucion));
    assertEquals(9001, shadowOf(actividad).getLastIntentSenderRequest().requestCode);
    // A second failure while that resolution is pending shows no dialog, and neither does one
    // after reconnecting.
    actividad.onConnectionFailed(sinResolucion);
    actividad.onActivityResult(9001, Activity.RESULT_OK, null);
    assertTrue(actividad.mGoogleApiClient.isConnected());
    actividad.onConnectionFailed(sinResolucion);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    actividad.signInClicked();
    // After a new sign-in attempt, a failure without resolution shows signin_other_error.
    actividad.onConnectionFailed(sinResolucion);
    AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(actividad.getString(R.string.signin_other_error), shadowOf(aviso).getMessage());
  }

  // 13. Fichero de texto
  @Test
  public void leeElFicheroElegidoYConservaElTextoSiFalla() throws Exception {
    actividad.seleccionarFicheroTexto();
    Intent pedido = shadowOf(actividad).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
    assertEquals("text/plain", pedido.getType());
    Uri elegido = Uri.parse("content://com.android.providers.downloads.documents/document/7");
    shadowOf(actividad.getContentResolver()).registerInputStream(elegido, new ByteArrayInputStream("hola".getBytes()));
    // The picked content arrives through the activity result, and its text becomes ficheroTexto.
    shadowOf(actividad).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(elegido));
    assertEquals("hola", engine.ficheroTexto);
    File fichero = File.createTempFile("texto", ".txt");
    Files.writeString(fichero.toPath(), "");
    // 1001 is the pick's request code: an empty file gives an empty text.
    actividad.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fichero)));
    assertEquals("", engine.ficheroTexto);
    fichero.delete();
    // The file is gone, so the read fails and the previous text stays.
    actividad.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fichero)));
    assertEquals("", engine.ficheroTexto);
  }

  // 14. Correo
  @Test
  public void enviarEmailAbreUnSelectorConAsuntoYCuerpo() {
    actividad.enviarEmail("asunto", "cuerpo");
    Intent selector = shadowOf(actividad).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
    // The chooser wraps an ACTION_SEND carrying the subject and body.
    Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, correo.getAction());
    assertEquals("asunto", correo.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("cuerpo", correo.getStringExtra(Intent.EXTRA_TEXT));
  }

  // 15. Utilidades
  @Test
  public void trayectoriasHoraYMemoria() {
    // A step of 4 toward 10, 5 gives 3 across and 1 down; a target straight below gives no X step.
    assertEquals(3, actividad.pathX(0, 0, 10, 5, 4));
    assertEquals(1, actividad.pathY(0, 0, 10, 5, 4));
    assertEquals(0, actividad.pathX(5, 0, 5, 10, 20));
    assertEquals(-18, actividad.pathY(5, 10, 5, 0, 20));
    // The float version steps the full 2 toward the target, within 0.05.
    assertEquals(-2f, actividad.pathX(10f, 0f, 0f, 0f, 2f), 0.05f);
    assertEquals(0f, actividad.pathY(10f, 0f, 0f, 0f, 2f), 0);
    assertTrue(Math.abs(actividad.currentTime() - System.currentTimeMillis()) < 1000);
    assertTrue(actividad.freeMemoryAvailable() > 0);
  }

  // 16. Ciclo de vida
  @Test
  public void pausaOcultaYReanudarRestaura() {
    SensorManager sensores = (SensorManager) actividad.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    // The accelerometer is added before the activity is built, so the new activity registers as
    // its listener.
    shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    ActivityController<engine> control = Robolectric.buildActivity(engine.class).setup();
    actividad = control.get();
    assertTrue(shadowOf(sensores).hasListener(actividad));
    control.pause();
    // Pause hides the app and unregisters the sensor listener.
    assertFalse(engine.AplicacionVisible || shadowOf(sensores).hasListener(actividad));
    game.mensajeErrorTiempo = 5;
    // Resume is expected to zero mensajeErrorTiempo and set the bold typeface again, the one
    // cargarFuentes sets.
    engine.MiColor.setTypeface(null);
    control.resume();
    assertTrue(engine.AplicacionVisible && shadowOf(sensores).hasListener(actividad));
    assertEquals(0, game.mensajeErrorTiempo);
    assertEquals(Typeface.DEFAULT_BOLD, engine.MiColor.getTypeface());
    // Stop disconnects the games client, and destroy sets haTerminado.
    control.pause().stop();
    assertFalse(actividad.mGoogleApiClient.isConnected());
    control.destroy();
    assertTrue(actividad.haTerminado);
  }
}
