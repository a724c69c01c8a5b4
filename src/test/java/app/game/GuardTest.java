/*
 * Drives phase 0 of a Game one frame at a time through the inherited press and frames helpers.
 * Checks whether the guard notices the player by reading game.siren and the player's and guard's
 * positions.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuardTest extends Phone {
  // phase 0's guard walks right along row 4 from (100, 199)

  @Test
  public void aGuardSeesThePlayerChasesCatchesItAndThePhaseRestarts() {
    Mob guard = game.mobs[0];
    int startX = game.player.positionX;
    int startY = game.player.positionY;
    // Key code '0' (48) toggles crouching in play.
    press('0');
    game.player.set(240, 199);
    frames(16);
    assertTrue(game.siren > 0);
    assertTrue(guard.positionX > 160);
    int caughtAt = 0;
    // A catch shows as the player jumping back to its start, since restart places it there; the
    // wait is capped at 40 frames.
    while (game.player.positionX != startX && caughtAt < 40) {
      frames(1);
      ++caughtAt;
    }
    assertTrue(caughtAt < 40);
    assertEquals(startY, game.player.positionY);
    assertEquals(1, game.player.mode);
    assertEquals(0, game.siren);
    assertEquals(23, guard.type);
    assertTrue(guard.positionX <= 105);
  }

  @Test
  public void aWallHidesThePlayer() {
    press('0');
    for (int row = 1; row < 7; ++row) {
      // A wall down column 4, rows 1 to 6, stands between player and guard.
      game.tileMap.tiles[row][4] = Game.WALL;
    }
    game.player.set(215, 199);
    frames(30);
    assertEquals(0, game.siren);
  }

  @Test
  public void aCrouchingPlayerBehindAGuardIsNotHeardAndAStandingOneIs() {
    game.player.set(60, 199);
    press('0');
    frames(3);
    assertEquals(0, game.siren);
    // The second press stands the player up again, and the siren has to start within one frame.
    press('0');
    frames(1);
    assertTrue(game.siren > 0);
  }
}
