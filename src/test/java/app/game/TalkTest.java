/*
 * Tests walk the player up to phase 0's talker, open the talk with FIRE, and check both ways the
 * page can end: by pressing FIRE through its lines, or at once with the '*' key.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TalkTest extends Phone {
  // phase 0's talker stands at (260, 79); its first page has three lines and gives items[6]

  private Mob talkTo() {
    game.player.set(200, 79);
    // At the 4 pixels a frame seen in the walk-on check, twelve frames move the player up to 48
    // px, to x 248 at most, beside the talker.
    hold(Canvas.RIGHT, 12);
    pressAction(FIRE);
    // State 4 is the talk; state 1 is the one walking resumes in.
    assertEquals(4, game.state);
    frames(5);
    return game.mobs[1];
  }

  @Test
  public void thePlayerTalksThroughAPageGetsItsItemAndWalksOn() {
    Mob talker = talkTo();
    // Two FIRE presses step through the page's remaining lines; the talk stays in state 4 until
    // the third press.
    pressAction(FIRE);
    pressAction(FIRE);
    frames(5);
    assertEquals(4, game.state);
    pressAction(FIRE);
    frames(5);
    assertEquals(1, game.state);
    assertSame(game.items[6], game.inventory.currentItem());
    // talkPage has moved on to 1, so talking again starts from the next page.
    assertEquals(1, talker.talkPage);
    int x = game.player.positionX;
    hold(Canvas.LEFT, 3);
    // Three frames left move 12 px, so walking works again once the talk ends.
    assertEquals(x - 12, game.player.positionX);
  }

  @Test
  public void skippingEndsThePageAtOnce() {
    Mob talker = talkTo();
    press('*');
    frames(5);
    assertEquals(1, game.state);
    assertEquals(1, talker.talkPage);
  }
}
