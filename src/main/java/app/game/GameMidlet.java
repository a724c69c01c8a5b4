package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the start: MicroEmulator calls it; it shows the GameCanvas and runs the Game on a thread of its own
public final class GameMidlet extends MIDlet implements Runnable {
  private GameCanvas canvas;

  protected final void startApp() {
    // startApp runs again after a pause; the null check keeps it to one game thread.
    if (canvas == null) {
      canvas = new GameCanvas();
      Display.getDisplay(this).setCurrent(canvas);
      new Thread(this).start();
    }
  }

  protected final void pauseApp() {
  }

  protected final void destroyApp(boolean unconditional) {
  }

  public final void run() {
    try {
      new Game().run();
    } catch (Exception e) {
      System.out.println("game " + e);
    }
    // Reached when the game loop ends or throws.
    notifyDestroyed();
  }
}
