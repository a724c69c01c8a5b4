/*
 * Draws a grid of tile ids from a tile sheet into an off-screen buffer the size of the screen and
 * copies that buffer to the screen on each paint. The buffer is redrawn only when the view origin
 * has changed. The class also converts pixel positions to rows and columns and keeps the view
 * inside the map. tiles must be set and computeSize called before clampScroll or paint are used.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
  private Image buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
  private Graphics bufferGraphics = buffer.getGraphics();

  private int cachedScrollX = -1;
  private int cachedScrollY = -1;

  private SpriteSheet tileSet;
  private int rowCount;
  private int columnCount;

  public short tileWidth;
  public short tileHeight;
  public int pixelWidth;
  public int pixelHeight;
  public short[][] tiles;

  public TileMap(String imagePath) throws Exception {
    try {
      tileSet = new SpriteSheet(imagePath, 6144 << 2);
      tileWidth = (short) tileSet.getWidth2();
      tileHeight = (short) tileSet.getHeight2();
    } catch (Exception ignored) {
    }
  }

  /**
   * Returns -1 for a point outside the grid. With 16 px tiles, x 40 and y 10 read tiles[0][2].
   */
  public final short tileAt(int x, int y) {
    int row = y / tileHeight;
    int col = x / tileWidth;
    short result = -1;

    if (row >= 0 && col >= 0 && row < tiles.length && col < tiles[0].length) {
      result = tiles[row][col];
    }

    return result;
  }

  public final int pixelOffsetX(int pixelsH) {
    return pixelsH % tileWidth;
  }

  public final int pixelOffsetY(int pixelsV) {
    return pixelsV % tileHeight;
  }

  public final int columnAt(int x) {
    return x / tileWidth;
  }

  public final int rowAt(int y) {
    return y / tileHeight;
  }

  public final void computeSize() {
    columnCount = tiles[0].length;
    rowCount = tiles.length;
    pixelWidth = tiles[0].length * tileWidth;
    pixelHeight = tiles.length * tileHeight;
    // new tiles: the buffer is drawn again even where the view stays
    cachedScrollX = -1;
  }

  /**
   * If the map is narrower or shorter than the view, the upper bound is negative, so the view
   * origin ends up negative as well.
   */
  public final void clampScroll() {
    if (Game.viewX < 0) {
      Game.viewX = 0;
    } else if (Game.viewX > pixelWidth - Game.viewWidth) {
      Game.viewX = pixelWidth - Game.viewWidth;
    }

    if (Game.viewY < 0) {
      Game.viewY = 0;
    } else if (Game.viewY > pixelHeight - Game.viewHeight) {
      Game.viewY = pixelHeight - Game.viewHeight;
    }

  }

  public final void paint(Graphics g) {
    g.setClip(Game.scrollBaseX, Game.scrollBaseY, Game.viewWidth, Game.viewHeight);

    try {
      // Comparing against the cached origin skips the tile loop when the view has not moved since
      // the last redraw.
      if (Game.viewX != cachedScrollX || Game.viewY != cachedScrollY) {
        redrawBuffer();
        g.drawImage(buffer, 0, 0, 0);
      } else {
        g.drawImage(buffer, 0, 0, 0);
      }
    } catch (Exception ignored) {
    }

  }

  private void redrawBuffer() {
    cachedScrollX = Game.viewX;
    cachedScrollY = Game.viewY;
    int startRow = rowAt(Game.viewY);

    int startCol = columnAt(Game.viewX);
    // One extra row and column cover the partial tiles that show when the view is not aligned to
    // the tiles. Each tile is shifted by the view's offset within its tile, so viewX 40 with 16 px
    // tiles moves the columns 8 px left.
    for (int row = startRow; row < startRow + Game.tilesDown + 1 && row < rowCount; ++row) {
      for (int col = startCol; col < startCol + Game.tilesAcross + 1 && col < columnCount; ++col) {
        short tileIndex = tiles[row][col];
        int transform = 0;

        // indices past the frame count refer to transformed copies of the tiles
        if (tileIndex > 2 * (tileSet.getFrameCount() - 1)) {
          transform = 16384;
          tileIndex = (short) (tileIndex - 2 * (tileSet.getFrameCount() - 1));
        } else if (tileIndex > tileSet.getFrameCount() - 1) {
          transform = 8192;
          tileIndex = (short) (tileIndex - (tileSet.getFrameCount() - 1));
        }

        tileSet.drawFrame(bufferGraphics, tileIndex, Game.scrollBaseX +
                (col - startCol) * tileWidth - Game.viewX % tileWidth, Game.scrollBaseY + (row - startRow) *
                tileHeight - Game.viewY % tileHeight, 0, transform);
      }
    }
  }
}
