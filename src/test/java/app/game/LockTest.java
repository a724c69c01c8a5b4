package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LockTest extends Phone {
  // phase 1: the player starts at (60, 159) in the corridor of row 3, the lock stands at (260, 159)

  private void toLockWithThePick() {
    // Phase 0's exit lies under (340, 279), so one frame starts phase 1.
    game.player.set(340, 279);
    frames(1);
    assertEquals(1, game.phase);
    press(-6);
    pressAction(Canvas.RIGHT);
    frames(10);
    pressAction(FIRE);
    assertSame(game.items[1], game.inventory.currentItem());
    // 45 steps of 4 pixels would reach 240; the lock, not active, stops the player beside it.
    hold(Canvas.RIGHT, 45);
  }

  // steers the pick to the top pins, flipped, for one pass of the scan, then to the bottom ones
  private void pick(int ticks) {
    LockpickGame lock = game.lockpick;
    boolean flipped = false;
    for (int i = 0; i < ticks && game.state == 6; ++i) {
      // The first screenWidth ticks aim at the top pins, and the rest aim at the bottom ones.
      boolean top = i < GameCanvas.screenWidth;
      if (top != flipped) {
        pressAction(FIRE);
        flipped = top;
      }
      int target = top ? GameCanvas.centerY - 19 : GameCanvas.centerY + 18;
      int v = lock.pickVelocity;
      // The pick is steered by pickY plus v × |v| / 2: a v of -4 leads by -8 pixels.
      pressAction(lock.pickY + v * Math.abs(v) / 2 > target ? Canvas.UP : Canvas.DOWN);
      frames(1);
    }
  }

  @Test
  public void thePickPushesEveryPinTheLockOpensAndThePlayerPasses() {
    toLockWithThePick();
    // Without introShown set, the first FIRE goes to the dialog, and two more go on to the lock.
    pressAction(FIRE);
    assertEquals(6, game.state);
    frames(6);
    assertSame(game.dialog, game.currentScreen);
    pressAction(FIRE);
    pressAction(FIRE);
    frames(6);
    assertSame(game.lockpick, game.currentScreen);
    pick(1000);
    assertEquals(1, game.state);
    // An active Mob no longer blocks the player, so the way is open.
    assertTrue(game.mobs[0].active);
    hold(Canvas.RIGHT, 30);
    assertEquals(2, game.phase);
  }

  private byte[] pins(String name) throws Exception {
    // Reads the lock's private pin arrays.
    java.lang.reflect.Field field = LockpickGame.class.getDeclaredField(name);
    field.setAccessible(true);
    return (byte[]) field.get(game.lockpick);
  }

  @Test
  public void leavingTheChannelResetsThePinsAndAnOpenedLockIsNotOfferedAgain() throws Exception {
    // Skips the dialog, so FIRE goes straight to the lock.
    game.lockpick.introShown = true;
    toLockWithThePick();
    pressAction(FIRE);
    assertSame(game.lockpick, game.currentScreen);
    pick(GameCanvas.screenWidth / 2);
    // the top pins of the first half are pushed; in the rare lock that has no others it is open now
    org.junit.Assume.assumeTrue(game.state == 6);
    // 25 DOWN presses drive the pick out of the channel.
    for (int i = 0; i < 25; ++i) {
      pressAction(Canvas.DOWN);
      frames(1);
    }
    assertArrayEquals(game.lockpick.savedTopPins, pins("topPins"));
    assertArrayEquals(game.lockpick.savedBottomPins, pins("bottomPins"));
    assertEquals(6, game.state);
    press(-7);
    assertEquals(1, game.state);
    assertFalse(game.mobs[0].active);
    game.mobs[0].press();
    pressAction(FIRE);
    assertEquals(1, game.state);
  }
}
