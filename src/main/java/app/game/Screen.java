/*
 * Defines an abstract screen whose run pushes it onto the canvas, calls init and always pops it
 * again, even when init throws. Subclasses supply key handling, painting and init.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
  protected boolean running;
  protected int elapsed;

  public final boolean isRunning() {
    return this.running;
  }

  protected abstract void keyPressed(int keyCode, int action);

  protected abstract void keyReleased(int keyCode, int action);

  protected abstract void paint(Graphics g);

  protected abstract void init() throws Exception;

  public final void run() throws Exception {
    this.running = false;

    try {
      GameCanvas.push(this);
      init();
    } catch (Exception e) {
      throw e;
    } finally {
      GameCanvas.pop();
    }

  }

  protected static void refresh() {
    GameCanvas.refresh();
  }
}
