/*
 * A full-screen MIDP canvas that records the screen size and centre in statics and hands paint
 * calls and key events to the Screen on top of a static stack. Each key is passed on as its raw
 * code together with an action: 0 to 3 for the directions, 8 for fire, or else the key code
 * itself. Because the constructor sets these statics and the instance, a GameCanvas must exist
 * before refresh or any reader of screenWidth runs.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int centerY;
  /**
   * Set by the constructor; the static refresh goes through it, so it fails until a canvas exists.
   */
  private static GameCanvas instance;
  // the top Screen gets paint and the keys
  private static Vector screens = new Vector();

  public GameCanvas() {
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    instance = this;
  }

  public static void push(Screen screen) {
    screens.addElement(screen);
  }

  public static void pop() {
    // Popping an empty stack does nothing, and with no Screen both paint and the keys are ignored.
    if (!screens.isEmpty()) {
      screens.removeElementAt(screens.size() - 1);
    }
  }

  // repaints now
  public static void refresh() {
    instance.repaint();
    // serviceRepaints blocks until paint has run, so a frame is drawn before the game loop goes on
    // to sleep.
    instance.serviceRepaints();
  }

  private static Screen top() {
    return screens.isEmpty() ? null : (Screen) screens.lastElement();
  }

  protected final void paint(Graphics g) {
    Screen screen = top();
    if (screen != null) {
      screen.paint(g);
    }
  }

  // UP 0, DOWN 1, LEFT 2, RIGHT 3, FIRE 8; any other key hands on its key code
  private int action(int keyCode) {
    int action = 0;
    // getGameAction may throw for a code that is not a key; action then stays 0, which matches no
    // case, so the key code itself is returned.
    try {
      action = getGameAction(keyCode);
    } catch (Exception ignored) {
    }
    switch (action) {
      case UP:
        return 0;
      case DOWN:
        return 1;
      case LEFT:
        return 2;
      case RIGHT:
        return 3;
      case FIRE:
        return 8;
      default:
        return keyCode;
    }
  }

  protected final void keyPressed(int keyCode) {
    Screen screen = top();
    if (screen != null) {
      screen.keyPressed(keyCode, action(keyCode));
    }
  }

  protected final void keyReleased(int keyCode) {
    Screen screen = top();
    if (screen != null) {
      screen.keyReleased(keyCode, action(keyCode));
    }
  }
}
