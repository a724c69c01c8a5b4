/*
 * Tests pickup, choosing in the carousel, the swap offered when no slot is free, and spending a
 * counted item. Each test drives the Game by key codes and frames. Opening the carousel with -6
 * sets state 6, and returning to play sets state 1 again.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ItemTest extends Phone {
  // phase 0: items[2] lies at (60, 279); the carousel holds items[0] and items[4] (3 of it)

  private boolean held(CounterSprite item) {
    // Compares by identity in every slot.
    for (int i = 0; i < game.inventory.slots.length; ++i) {
      if (game.inventory.slots[i] == item) {
        return true;
      }
    }
    return false;
  }

  private void choose(int direction) {
    // In play, -6 opens the carousel as currentScreen; the direction moves the choice and FIRE
    // confirms it after 10 frames.
    press(-6);
    assertEquals(6, game.state);
    pressAction(direction);
    frames(10);
    pressAction(FIRE);
  }

  @Test
  public void thePlayerPicksUpAnItemAndChoosesItInTheCarousel() {
    press('0');
    game.player.set(60, 240);
    // Walking down onto items[2] makes pickUp put it in a slot and clear its ground entry.
    hold(Canvas.DOWN, 6);
    assertTrue(held(game.items[2]));
    assertEquals(null, game.ground[0]);
    choose(Canvas.LEFT);
    assertEquals(1, game.state);
    assertSame(game.items[4], game.inventory.currentItem());
    choose(Canvas.RIGHT);
    assertSame(game.items[2], game.inventory.currentItem());
  }

  @Test
  public void aFullCarouselOffersTheSwapToLeaveOrTake() {
    // These fill the carousel, so the next item taken up stays selected and pickUp opens the swap.
    game.inventory.addItem(game.items[3]);
    game.inventory.addItem(game.items[5]);
    game.inventory.addItem(game.items[6]);
    game.inventory.addItem(game.items[7]);
    press('0');
    game.player.set(60, 240);
    hold(Canvas.DOWN, 6);
    assertEquals(6, game.state);
    // Declining leaves items[2] on the ground as declined; stepping up off it and back down clears
    // that mark, so the offer comes again.
    press(-7);
    frames(3);
    assertEquals(1, game.state);
    assertSame(game.items[2], game.ground[0]);
    hold(Canvas.UP, 8);
    hold(Canvas.DOWN, 8);
    assertEquals(6, game.state);
    pressAction(FIRE);
    frames(3);
    assertTrue(held(game.items[2]));
    // The displaced items[7] is put in ground[0] by pickUp's visible branch.
    assertSame(game.items[7], game.ground[0]);
    assertEquals(1, game.state);
  }

  @Test
  public void theCountedItemIsSpentOnAGuardBesideThePlayerAndNotAwayFromOne() {
    press('0');
    choose(Canvas.RIGHT);
    assertSame(game.items[4], game.inventory.currentItem());
    // No guard is within reach, so the count stays at 3.
    pressAction(FIRE);
    assertEquals(3, game.items[4].count);
    Mob guard = game.mobs[0];
    // 30 pixels is inside REACH (48), so the guard is within reach after the next frame and FIRE
    // spends one of the item on it.
    game.player.set(guard.positionX - 30, guard.positionY);
    frames(1);
    pressAction(FIRE);
    assertEquals(2, game.items[4].count);
    assertEquals(27, guard.type);
    frames(1);
    assertEquals(45, guard.mode);
  }
}
