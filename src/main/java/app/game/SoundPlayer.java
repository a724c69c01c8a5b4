package app.game;

import java.util.Random;

public final class SoundPlayer {
  static long[] marks = new long[8];
  private static int timersInUse;
  private static Random random = new Random();

  public static int findFreeTimer() {
    // Indexes are handed out in turn; a ninth caller shares index 0 with the first.
    return timersInUse++ % marks.length;
  }

  public static void markTime(int timer) {
    marks[timer] = System.currentTimeMillis();
  }

  // sleeps until ms have passed since the timer was marked
  public static void waitUntil(int timer, long ms) {
    long left = marks[timer] + ms - System.currentTimeMillis();
    if (left > 0) {
      try {
        Thread.sleep(left);
      } catch (InterruptedException ignored) {
      }
    }
  }

  // lo to hi, both included
  public static int randomInt(int lo, int hi) {
    // hi must be at least lo, or nextInt gets a bound of 0 or less.
    return lo + random.nextInt(hi - lo + 1);
  }
}
