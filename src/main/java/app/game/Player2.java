package app.game;

// the player: the guards' target; mode is 0 once a guard has caught it
public final class Player2 extends DirectionalSprite {
  private static byte[] standFrames = {0};
  private static byte[] crouchFrames = {1};
  public boolean crouching;

  public Player2(TileMap tileMap, Game game, String imagePath, int x, int y) {
    super(tileMap, game, imagePath, x, y);
    mode = 1;
    strength = 5;
    // Each walking frame steps 4 pixels in x or y.
    width = 4;
    height = 4;
    frames = standFrames;
  }

  public final void crouch(boolean crouching) {
    this.crouching = crouching;
    // frameIndex goes back to 0 so that it stays inside the one-frame array.
    frames = crouching ? crouchFrames : standFrames;
    frameIndex = 0;
  }
}
