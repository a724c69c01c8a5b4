/*
 * Builds the MicroEmulator device the first time any test needs it, then a fresh GameCanvas and
 * Game before every test. Tests drive the game through key events on the canvas and through
 * frames(n), which update and paint the game once per frame onto an off-screen image.
 */
package app.game;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// MicroEmulator's default phone, headless, and the game as the MIDlet joins it, a frame at a time
public abstract class Phone {
  GameCanvas canvas;
  Game game;
  /**
   * An off-screen image of the canvas's size; each frame paints onto it, so paint runs without a
   * display.
   */
  private Image screen;

  @Before
  public final void startGame() throws Exception {
    // DeviceFactory keeps the device statically, so only the first test in a JVM builds it and
    // later tests reuse it.
    if (DeviceFactory.getDevice() == null) {
      EmulatorContext context = new EmulatorContext() {
        private DisplayComponent displayComponent = new NoUiDisplayComponent();
        private InputMethod inputMethod = new J2SEInputMethod();
        private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
          return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
          return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
          return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
          return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
          // Resources are looked up on the test classpath, relative to Phone's package.
          return Phone.class.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
          // Platform requests are always refused.
          return false;
        }
      };
      DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
          "org/microemu/device/default/device.xml", J2SEDevice.class));
    }
    canvas = new GameCanvas();
    game = new Game();
    // pop and push are static on GameCanvas. Popping first means this test's game is pushed after
    // whatever an earlier test left behind.
    GameCanvas.pop();
    GameCanvas.push(game);
    screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  // what the game loop does once, without its wait
  final void frames(int n) {
    for (int i = 0; i < n; ++i) {
      // SoundPlayer.marks is static and is zeroed before every update, so no frame starts with
      // marks left over from an earlier frame or test.
      java.util.Arrays.fill(SoundPlayer.marks, 0);
      game.update();
      game.paint(screen.getGraphics());
    }
  }

  // the key held down for n frames
  final void hold(int gameAction, int n) {
    // The key stays down for all n frames and is released only after the last one.
    canvas.keyPressed(canvas.getKeyCode(gameAction));
    frames(n);
    canvas.keyReleased(canvas.getKeyCode(gameAction));
  }

  final void press(int keyCode) {
    // Press and release happen with no frame between them, so only what the key handlers record
    // themselves survives into the next update.
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
  }

  final void pressAction(int gameAction) {
    press(canvas.getKeyCode(gameAction));
  }

  static final int FIRE = Canvas.FIRE;
}
