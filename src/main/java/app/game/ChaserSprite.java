/*
 * Checks this sprite against a list of other sprites on each update. In mode 0, touching an
 * inactive type-0 sprite starts the lockpick panel on that sprite and switches the game to it. In
 * any other mode, the counter drops and the collision checker is dropped while game.nearPlayer
 * holds.
 */
package app.game;

public final class ChaserSprite extends CounterSprite {
  private Sprite[] sprites;
  private Player2 collisionChecker;
  private int mode;

  public ChaserSprite(TileMap tileMap, Game game, String imagePath, String altPath, int count, int level, int frame,
                      int altFrame, Sprite[] sprites, Player2 collisionChecker, int x, int y, boolean b, int mode) {
    super(tileMap, game, imagePath, altPath, count, level, frame, altFrame, x, y, b);
    this.sprites = sprites;
    this.collisionChecker = collisionChecker;
    this.mode = mode;
  }

  public final void update() {
    if (this.mode == 0) {
      int i = 1;
      boolean flag = false;
      // Index 0 is never tested. The loop stops right after the first hit, so i ends one past the
      // hit sprite, which is why i - 1 is used below. Kind 2 sprites are tested with a 60 px wide
      // box.
      while (i < this.sprites.length && !flag) {
        if (((Mob) this.sprites[i]).kind == 2) {
          if (this.collisionChecker.collidesWith(this.sprites[i], 0, 0, 60, 0)) {
            flag = true;
          }
        } else if (this.collisionChecker.collidesWith(this.sprites[i], 0, 0, 0, 0)) {
          flag = true;
        }
        i++;
      }

      if (flag && !((Mob) this.sprites[i - 1]).active && ((Mob) this.sprites[i - 1]).type == 0) {
        game.state = 6;
        game.lockpick.start((Mob) this.sprites[i - 1]);
        game.currentScreen = game.lockpick;
      }
    } else if (game.nearPlayer) {
      this.count--;
      this.collisionChecker = null;
    }
  }
}
