package com.cyderel.classicmania20;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric stands in for Android as the host. It builds engine as the launcher
 * does, then draws frames as the display would and writes the screen to target/pantalla.png.
 * Run with mvn test -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

  static engine iniciar() {
    // The activity is taken through visible so the decor view is laid out. A zero-sized view would
    // make createBitmap throw.
    return Robolectric.buildActivity(engine.class).create().start().resume().visible().get();
  }

  // cada fotograma: la ventana se dibuja y el hilo principal atiende lo pendiente
  static Bitmap dibujar(engine actividad, int fotogramas) {
    View decor = actividad.getWindow().getDecorView();
    Bitmap pantalla = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    for (int i = 0; i < fotogramas; i++) {
      decor.draw(new Canvas(pantalla));
      // Idling runs work posted to the main thread, such as an ad closing, before the next frame.
      shadowOf(Looper.getMainLooper()).idle();
    }
    return pantalla;
  }

  @Test
  public void arrancar() throws Exception {
    Bitmap pantalla = dibujar(iniciar(), 30);
    try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
      pantalla.compress(Bitmap.CompressFormat.PNG, 100, salida);
    }
    // Nothing is asserted: the test fails only if start-up or drawing throws.
    System.out.println("estadoJuego=" + game.estadoJuego);
  }
}
