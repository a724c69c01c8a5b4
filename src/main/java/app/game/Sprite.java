/*
 * Keeps a sprite at a map position and plays a byte sequence of frame ids from a sprite sheet. It
 * draws itself relative to the scrolled view and tests box overlap with other sprites. Frames
 * advance on each paint call, and paint advances them only in game states 1 and 4.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class Sprite {
  public int widthPx;
  public int heightPx;
  protected int type;
  protected int frameIndex;
  protected int mirrorFlag;
  protected int positionX;
  protected int positionY;
  protected byte[] frames;
  public SpriteSheet spriteSheet;
  protected TileMap tileMap;
  protected Game game;
  protected boolean animationEnded;
  public Sprite(TileMap tileMap, Game game, int widthPx, int heightPx) {
    this.frames = new byte[]{0};
    this.frameIndex = 0;
    this.mirrorFlag = 0;
    this.animationEnded = false;
    this.widthPx = -1;
    this.heightPx = -1;
    try {
      this.frameIndex = 0;
      this.widthPx = widthPx;
      this.heightPx = heightPx;
      this.tileMap = tileMap;
      this.game = game;
    } catch (Exception e) {
      System.out.println("constructor sprite " + e);
    }

  }

  public void activate(int positionX, int positionY) {
    try {
      this.positionX = positionX;
      this.positionY = positionY;
    } catch (Exception e) {
      System.out.println("Error activate " + e);
    }

  }

  /**
   * For those ids, the id minus 200 is drawn with mirrorFlag set to 1 << 13.
   */
  protected final int frameId() {
    int frameId = this.frames[this.frameIndex];
    // frame ids above 199 mean the frame is drawn mirrored
    if (frameId > 199) {
      frameId -= 200;
      this.mirrorFlag = 1 << 13;
    }

    return frameId;
  }

  public final void release() {
    this.frames = null;
    if (this.spriteSheet != null) {
      this.spriteSheet.dispose();
      this.spriteSheet = null;
    }

  }

  public static int distanceBetween(int x, int y, int x2, int y2) {
    x -= x2;
    y -= y2;
    return Trig.sqrt(x * x + y * y);
  }

  public int getWidth() {
    int w = 0;
    // Ids of 100 and up are reduced by 100 before the sheet is asked, so 105 and 5 measure the
    // same frame.
    int frameNrw = this.frames[this.frameIndex] >= 100 ? (this.frames[this.frameIndex] - 100) : this.frames[this.frameIndex];
    w =  this.spriteSheet.getFrameWidth(frameNrw);
    return w;
  }

  public int getHeight() {
    int h = 0;
    int frameNrh =this.frames[this.frameIndex] >= 100 ? (this.frames[this.frameIndex] - 100) : this.frames[this.frameIndex];
    h = this.spriteSheet.getFrameHeight(frameNrh);
    return h;
  }

  public int getPositionX() {
    return this.positionX;
  }

  /**
   * Boxes are anchored at bottom centre: the x position is the middle and positionY is the bottom
   * edge. tw and th shrink this sprite's box only when they are positive and smaller than its
   * frame. spw replaces the other sprite's width whenever it is positive, and hhs replaces its
   * height only when positive and smaller. With spw 60, the other box spans x - 30 to x + 30.
   * Edges that only touch count as overlap.
   */
  public final boolean collidesWith(Sprite s, int tw, int th, int spw, int hhs) {
    int w1 = getWidth() / 2;
    if (tw > 0 && tw < getWidth()) {
      w1 = tw / 2;
    }

    int h1 = getHeight();
    if (th > 0 && th < getHeight()) {
      h1 = th;
    }

    int w2 = s.getWidth() / 2;
    if (spw > 0) {
      w2 = spw / 2;
    }

    int h2 = s.getHeight();
    if (hhs > 0 && hhs < s.getHeight()) {
      h2 = hhs;
    }

    int left1 = this.getPositionX() - w1;
    int right1 = this.getPositionX() + w1;
    int top1 = this.positionY - h1;
    int bottom1 = this.positionY;
    int left2 = s.getPositionX() - w2;
    int right2 = s.getPositionX() + w2;
    int top2 = s.positionY - h2;
    int bottom2 = s.positionY;

    if (left1 <= right2 && right1 >= left2) {
      if (top1 <= bottom2 && bottom1 >= top2) {
        return (left1 >= left2 && left1 <= right2 || right1 >= left2 && right1 <= right2 || left1 <= left2 && right1 >= right2) && (top1 >= top2 && top1 <= bottom2 || bottom1 >= top2 && bottom1 <= bottom2 || top1 <= top2 && bottom1 >= bottom2);
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public final boolean isOnScreen() {
    boolean b = false;
    // A 100 px margin around the view counts as on screen, so sprites up to 100 px outside still
    // qualify.
    if (this.positionX > Game.viewX - 100 && this.positionX < Game.viewX + Game.viewWidth + 100 && this.positionY > Game.viewY - 100 && this.positionY < Game.viewY + Game.viewHeight + 100) {
      b = true;
    }

    return b;
  }

  public void tick() {
  }

  protected void loadImages(String imagePath) {
  }

  /**
   * animationEnded is true only for the call that wraps frameIndex back to 0.
   */
  public final void advanceFrame() {
    this.animationEnded = false;
    ++this.frameIndex;
    if (this.frameIndex == this.frames.length) {
      this.animationEnded = true;
      this.frameIndex = 0;
    }

  }

  public void paint(Graphics g) {
    // The screen point is the map position minus the view origin plus scrollBase. Anchor 33 is
    // HCENTER | BOTTOM, which matches the bottom-centre box that collidesWith uses.
    this.spriteSheet.drawFrame(g, this.frameId(), Game.scrollBaseX + this.positionX - Game.viewX, Game.scrollBaseY + this.positionY - Game.viewY, 33, this.mirrorFlag);
    if (game != null && (game.state == 1 || game.state == 4)) {
      this.advanceFrame();
    }

  }

  public void paintAt(Graphics g, int x, int y) {
    this.spriteSheet.drawFrame(g, this.frameId(), Game.scrollBaseX + x, Game.scrollBaseY + y, 33, this.mirrorFlag);
    this.advanceFrame();
  }
}
