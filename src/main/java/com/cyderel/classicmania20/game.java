/*
 * Each processGame call is one frame: a pending exit order ends the match first, a fire press in
 * the menu starts one, and then the screen is cleared and redrawn. While playing, held direction
 * flags and tilt move the player. onTouch and onTrackball move it at once, and mantenerEnPantalla
 * clamps every move. finishGame saves and submits the score before despuesDeFinishGame frees the
 * sprite.
 */
package com.cyderel.classicmania20;

import android.graphics.Typeface;
import android.view.MotionEvent;

/**
 * The game that engine runs: a menu (estadoJuego 1) and a play screen (estadoJuego 2) where the
 * player moves with the pad, the tilt, touch or the trackball and scores one point a second.
 * Its state is static, as engine's is, since initGame runs once per process.
 */
public class game {
  public static boolean muestraTags = false, aAdmob = true, aUnity = true, aAdmob23 = false, modeTAdmobFUnity = false;
  /**
   * Input flags written outside this class: the four directions are read every frame while
   * playing, irDis1 only in the menu, and ordenIrMenu1 is a one-shot order cleared as soon as it
   * is seen.
   */
  public static boolean irArr, irAba, irIzq, irDer, irDis1, irDis2, ordenIrMenu1;
  public static int estadoJuego = 0, mensajeErrorTiempo = 0;

  /**
   * PASO is the pixel step: a held direction moves 8 pixels per frame, and the touch and trackball
   * moves are scaled by it too.
   */
  private static final int SPRITE_JUGADOR = 0, FICHERO_RECORD = 0, PASO = 8;
  static int jugadorX, jugadorY, puntos;
  static long inicioPartida;

  private final engine motor;

  public game(engine motor) {
    this.motor = motor;
  }

  public void initGame() {
    motor.loadSprite(SPRITE_JUGADOR, R.drawable.jugador);
    estadoJuego = 1;
    motor.cargarAnuncio();
  }

  public void processGame() {
    // Sí en el diálogo de salir: se acaba la partida, se vuelve al menú y va un anuncio
    if (ordenIrMenu1) {
      ordenIrMenu1 = false;
      finishGame();
      motor.mostrarAnuncio();
      motor.cargarAnuncio();
    }
    // Starting before the drawing lets this same frame already draw the play screen.
    if (estadoJuego == 1 && irDis1) empezarPartida();

    int ancho = engine.AnchoDevice, alto = engine.AltoDevice;
    motor.setColor(0xFF102040);
    motor.fillArea(0, 0, ancho, alto);
    motor.setColor(0xFFFFFFFF);
    if (estadoJuego == 1) {
      motor.setText(alto / 10);
      motor.drawText(motor.getString(R.string.titulo), ancho / 2, alto / 3, engine.POS_UP_CENTER);
      motor.setText(alto / 25);
      motor.drawText(motor.getString(R.string.tocaParaJugar), ancho / 2, alto / 2, engine.POS_UP_CENTER);
      motor.drawText(motor.getString(R.string.record, motor.leerRecord_seguro(FICHERO_RECORD)), ancho / 2, alto * 2 / 3, engine.POS_UP_CENTER);
    } else {
      if (irIzq) jugadorX -= PASO;
      if (irDer) jugadorX += PASO;
      if (irArr) jugadorY -= PASO;
      if (irAba) jugadorY += PASO;
      // The cast truncates toward zero, so a tilt of 0.9 moves nothing and -1.7 moves one pixel
      // left.
      jugadorX += (int) motor.cieloXAce;
      jugadorY += (int) motor.cieloYAce;
      mantenerEnPantalla();
      // Whole seconds since empezarPartida: 3500 ms elapsed gives 3.
      puntos = (int) ((motor.currentTime() - inicioPartida) / 1000);
      motor.drawSprite(SPRITE_JUGADOR, jugadorX, jugadorY, engine.POS_CENTER);
      motor.setText(alto / 25);
      motor.drawText(motor.getString(R.string.puntos, puntos), 10, alto / 20, engine.POS_UP_LEFT);
    }
  }

  public boolean onTouch(MotionEvent ev) {
    if (estadoJuego == 1) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) empezarPartida();
    } else if (estadoJuego == 2) {
      // dx is taken before jugadorY changes, so both steps aim from the same start point.
      int dx = motor.pathX(jugadorX, jugadorY, (int) ev.getX(), (int) ev.getY(), PASO);
      jugadorY += motor.pathY(jugadorX, jugadorY, (int) ev.getX(), (int) ev.getY(), PASO);
      jugadorX += dx;
      mantenerEnPantalla();
    }
    return true;
  }

  public boolean onTrackball(MotionEvent ev) {
    if (estadoJuego == 2) {
      jugadorX += Math.round(ev.getX() * PASO);
      jugadorY += Math.round(ev.getY() * PASO);
      mantenerEnPantalla();
    }
    return true;
  }

  public void cargarFuentes() {
    engine.MiColor.setTypeface(Typeface.DEFAULT_BOLD);
  }

  public void finishGame() {
    // Only a match in play is saved; from the menu this does nothing.
    if (estadoJuego == 2) {
      motor.guardarRecord_seguro(FICHERO_RECORD, puntos);
      motor.subirRecord(puntos);
      estadoJuego = 1;
    }
  }

  public void despuesDeFinishGame() {
    motor.removeSprite(SPRITE_JUGADOR);
  }

  private void empezarPartida() {
    puntos = 0;
    jugadorX = engine.AnchoDevice / 2;
    jugadorY = engine.AltoDevice / 2;
    inicioPartida = motor.currentTime();
    estadoJuego = 2;
  }

  private void mantenerEnPantalla() {
    // Bounds are inclusive, so the sprite's centre can sit on x = AnchoDevice with half of it off
    // screen.
    jugadorX = Math.max(0, Math.min(engine.AnchoDevice, jugadorX));
    jugadorY = Math.max(0, Math.min(engine.AltoDevice, jugadorY));
  }
}
