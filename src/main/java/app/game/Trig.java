package app.game;

public final class Trig {
  // sine of an angle in degrees, in 16.16 fixed point
  public static int sin(int degrees) {
    // 1.0 is 65536, so sin(30) is 32768; floor(x + 0.5) rounds halves up.
    return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 65536 + 0.5);
  }

  public static int cos(int degrees) {
    return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 65536 + 0.5);
  }

  public static int sqrt(int n) {
    // Truncates: 15 gives 3.
    return (int) Math.sqrt(n);
  }
}
