// Stand-in for the platform's gw.pl.util.StaticInt: shared boxed Integer values.
package gw.pl.util;

public final class StaticInt {
  private static final Integer[] CACHE = new Integer[1024 + 128];

  static {
    for (int i = 0; i < CACHE.length; i++) {
      CACHE[i] = Integer.valueOf(i - 128);
    }
  }

  private StaticInt() {
  }

  /** Returns one shared Integer per value in -128..1023, a new one outside that range. */
  public static Integer get(int value) {
    return value >= -128 && value < CACHE.length - 128 ? CACHE[value + 128] : Integer.valueOf(value);
  }
}
