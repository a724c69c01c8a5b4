package app.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
  // Nokia's manipulations (flip horizontal, flip vertical, both, rotate 90 and 270 anticlockwise)
  // and the MIDP 2 transforms that draw them
  private static final int[] MANIPULATIONS = {8192, 16384, 24576, 90, 270};
  /**
   * Paired by index with MANIPULATIONS.
   */
  private static final int[] TRANSFORMS = {javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
      javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
      javax.microedition.lcdui.game.Sprite.TRANS_ROT270, javax.microedition.lcdui.game.Sprite.TRANS_ROT90};
  private Image image;
  private short[] frameX;
  private short[] frameY;
  private short[] frameWidth;
  private short[] frameHeight;

  // an .mbi sheet: a short frame count, the x, y, width and height of each frame, then the PNG;
  // manipulations names the ones it will be drawn with, which MIDP 2 drawRegion does as it draws
  public SpriteSheet(String path, int manipulations) throws Exception {
    // The leading "/" reads the path from the root of the jar, not from this package.
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + path));
    try {
      // The frame count and the frame boxes are big-endian signed shorts.
      int count = in.readShort();
      frameX = new short[count];
      frameY = new short[count];
      frameWidth = new short[count];
      frameHeight = new short[count];
      for (int i = 0; i < count; ++i) {
        frameX[i] = in.readShort();
        frameY[i] = in.readShort();
        frameWidth[i] = in.readShort();
        frameHeight[i] = in.readShort();
      }
      // Everything after the frame boxes is read as the image.
      image = Image.createImage(in);
    } finally {
      // The stream is closed even when parsing fails; the exception still passes on.
      in.close();
    }
  }

  public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int manipulation) {
    int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    for (int i = 0; i < MANIPULATIONS.length; ++i) {
      // Any value not in the list, 0 included, draws untransformed.
      if (MANIPULATIONS[i] == manipulation) {
        transform = TRANSFORMS[i];
      }
    }
    g.drawRegion(image, frameX[frame], frameY[frame], frameWidth[frame], frameHeight[frame], transform, x, y, anchor);
  }

  public final int getFrameWidth(int i) {
    return frameWidth[i];
  }

  public final int getFrameHeight(int i) {
    return frameHeight[i];
  }

  /**
   * Frame 0's size, which TextRenderer uses as the advance and the line height of every glyph.
   */
  public final int getWidth2() {
    return frameWidth[0];
  }

  public final int getHeight2() {
    return frameHeight[0];
  }

  public final int getFrameCount() {
    return frameWidth.length;
  }

  /**
   * The sheet cannot be drawn after this.
   */
  public final void dispose() {
    image = null;
  }
}
