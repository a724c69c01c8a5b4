package app.game;

public class DirectionalSprite extends Sprite {
  public int mode;
  public int strength;
  // step sizes
  public int width;
  public int height;
  // degrees, 0 up, clockwise
  public int heading;

  public DirectionalSprite(TileMap tileMap, Game game, String imagePath, int x, int y) {
    super(tileMap, game, -1, -1);
    loadImages(imagePath);
    set(x, y);
  }

  protected void loadImages(String imagePath) {
    try {
      spriteSheet = new SpriteSheet(imagePath, 0);
    } catch (Exception ignored) {
    }
  }

  public final void set(int x, int y) {
    positionX = x;
    positionY = y;
  }

  // frames are drawn unmirrored until a mirrored frame id comes up again
  public final void updateDrawFlags() {
    mirrorFlag = 0;
  }

  // {1, 1} where the tile at (x, y) blocks (a wall, or off the map), {0, 0} where nothing does
  public final int[] tileAhead(int x, int y) {
    int tile = tileMap.tileAt(x, y);
    int blocked = (tile < 0 || tile == Game.WALL) ? 1 : 0;
    return new int[] {blocked, blocked};
  }

  // keeps it on the map; true when it had to
  public final boolean clampPosition() {
    // The last pixel inside is one less than the size: with a 400-pixel-wide map, x 412 becomes
    // 399 and x -3 becomes 0.
    int x = Math.min(Math.max(positionX, 0), tileMap.pixelWidth - 1);
    int y = Math.min(Math.max(positionY, 0), tileMap.pixelHeight - 1);
    boolean clamped = x != positionX || y != positionY;
    set(x, y);
    return clamped;
  }

  // the base direction, of the eight, nearest the angle
  public final int baseOffset(int angle) {
    // Rounds to the nearest multiple of 45 and folds 360 back to 0: 67 gives 89 / 45 = 1, so 45;
    // 338 gives 360 / 45 = 8, so 360, so 0.
    return (angle + 22) / 45 * 45 % 360;
  }
}
