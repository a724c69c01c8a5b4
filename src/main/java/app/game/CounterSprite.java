/*
 * Draws a sprite that shows either its animated sheet frame or, once visible, a fixed frame with
 * its count printed under it. Every instance shares one sprite sheet. The constructor builds the
 * frame sequence, loads the shared sheet and then stores the count and frame numbers.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class CounterSprite extends Sprite {
  public static int animationSpeed = 1;
  protected static SpriteSheet imageBank;
  protected int frame;
  protected int altFrame;
  public int count;
  public int level;
  boolean visible;
  public boolean active;
  byte[] frames2;

  public CounterSprite(TileMap tileMap, Game game, String imagePath, String altPath, int count, int level, int frame,
                       int altFrame, int widthPx, int heightPx, boolean b) {
    super(tileMap, game, widthPx, heightPx);
    byte[] steps = {(byte) 2, (byte) 3, (byte) 4};
    // The sequence has 33 steps: frame 0 for 28 steps, then 1, 2, 3, 2, 1, after which
    // advanceFrame wraps back to the start.
    frames2 = new byte[33];

    // a long pause on frame 0 followed by a short 1-2-3-2-1 animation
    for (int i = 0; i < 28; ++i) {
      frames2[i] = 0;
    }

    frames2[28] = 1;
    frames2[29] = 2;
    frames2[30] = 3;
    frames2[31] = 2;
    frames2[32] = 1;
    visible = false;

    loadImages(imagePath);
    setFrames(count, frame, altFrame);
    this.level = level;
    this.active = b;
    super.frames = frames2;
  }

  public final void activate(int positionX, int positionY) {
    super.activate(positionX, positionY);
    visible = false;
  }

  public final void setFrames(int i, int x, int y) {
    this.count = i;
    this.frame = x;
    this.altFrame = y;
  }

  protected final void loadImages(String imagePath) {
    try {
      // Only the first call loads the sheet, so later instances reuse it whatever imagePath they
      // pass. A failed load leaves spriteSheet null.
      if (CounterSprite.imageBank == null) {
        CounterSprite.imageBank = new SpriteSheet(imagePath, 0);
      }

      spriteSheet = CounterSprite.imageBank;
    } catch (Exception ignored) {
    }

  }

  public final void paintAt(Graphics g, int positionX, int positionY) {
    if (visible) {
      imageBank.drawFrame(g, frame, positionX, positionY, Graphics.HCENTER | Graphics.VCENTER, 0);
      // A negative count hides the number, which is otherwise drawn 10 px below the frame.
      if (count < 0) {
        return;
      }

      TextRenderer.drawText(g, positionX, positionY + 10, 0, "" + this.count);
    } else {
      // The hidden branch draws at the sprite's own map position, not at the coordinates passed
      // in.
      super.paint(g);
    }

  }

  public final void paintAlt(Graphics g, int positionX, int positionY) {
    imageBank.drawFrame(g, altFrame, positionX, positionY, Graphics.HCENTER | Graphics.VCENTER, 0);
  }

  public void update() {

  }
}
