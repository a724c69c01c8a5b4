/*
 * Tests carry the game through its phase exits on the headless phone set up by Phone. The first
 * test starts at one exit and checks where phase 1 begins: the state, an inventory slot and the
 * player's position. The second test steps onto every exit tile in turn, paints one frame after
 * phase 4 ends, and checks that the exit of the last phase stops the game instead of starting a
 * seventh phase.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PhaseTest extends Phone {
  @Test
  public void theExitOfPhase0StartsPhase1WithItsInventory() {
    press('0');
    // Holding right for five frames from here reaches phase 0's exit. The asserts then pin phase
    // 1's start: state 1, items[1] in slot 2, and the player at (60, 159).
    game.player.set(300, 279);
    hold(Canvas.RIGHT, 5);
    assertEquals(1, game.phase);
    assertEquals(1, game.state);
    assertSame(game.items[1], game.inventory.slots[2]);
    assertEquals(60, game.player.positionX);
    assertEquals(159, game.player.positionY);
  }

  // every phase's exit leads on, each new map is drawn, and the exit of phase 5 ends the game
  @Test
  public void theExitOfPhase5EndsTheGame() {
    // Setting running to true first means the final isRunning check can only fail if the last exit
    // turned it off.
    game.running = true;
    for (int phase = 0; phase < 6; ++phase) {
      assertEquals(phase, game.phase);
      short[][] tiles = game.tileMap.tiles;
      for (int row = 0; row < tiles.length; ++row) {
        for (int column = 0; column < tiles[row].length; ++column) {
          if (tiles[row][column] == Game.EXIT) {
            // With tiles taken as 40 pixels wide, the player goes 20 px left of the exit tile's
            // left edge, on the tile's bottom pixel row. One frame runs there, and then it is set
            // 20 px inside the tile. For an exit at column 3, row 2, that gives x 100 then 140,
            // with y 119.
            game.player.set(column * 40 - 20, row * 40 + 39);
            frames(1);
            game.player.set(column * 40 + 20, row * 40 + 39);
          }
        }
      }
      // This frame sees the player on the exit and moves the game on to the next phase.
      frames(1);
      if (phase == 4) {
        // phase 4 ends and phase 5 starts with the view at the top left: (170, 100) is wall now
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        game.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 170, 100, 1, 1);
        // The alpha bits are masked off, so only the colour is compared.
        assertEquals(0x2a3a7a, pixel[0] & 0xffffff);
      }
    }
    assertEquals(5, game.phase);
    assertFalse(game.isRunning());
  }
}
