/*
 * Holds each direction for a number of frames and checks the player's movement, a wall stopping
 * it, and the view scrolling within the map.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WalkTest extends Phone {
  @Test
  public void thePlayerWalksAndAWallStopsIt() {
    int x = game.player.positionX;
    int y = game.player.positionY;
    hold(Canvas.DOWN, 5);
    // Five frames down move 20 px, which is 4 px a frame.
    assertEquals(y + 20, game.player.positionY);
    hold(Canvas.LEFT, 20);
    // Twenty frames left would move 80 px, but the player moves only 8 before a wall stops it.
    assertEquals(x - 8, game.player.positionX);
    hold(Canvas.RIGHT, 40);
    assertTrue(game.player.positionX > x + 100);
    assertTrue(Game.viewX > 0 && Game.viewX <= game.tileMap.pixelWidth - Game.viewWidth);
  }
}
