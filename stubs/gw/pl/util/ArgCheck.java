// Stand-in for the platform's argument checks.
package gw.pl.util;

public final class ArgCheck {
  private ArgCheck() {
  }

  public static void nonNull(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " cannot be null");
    }
  }

  public static void satisfiesCriteria(boolean criteria, String message) {
    if (!criteria) {
      throw new IllegalArgumentException(message);
    }
  }

  public static void lessThan(int value, int bound, String name) {
    if (value >= bound) {
      throw new IllegalArgumentException(name + " must be less than " + bound + ", but was " + value);
    }
  }

  public static void greaterThanOrEqual(int value, int bound, String name) {
    if (value < bound) {
      throw new IllegalArgumentException(name + " must be at least " + bound + ", but was " + value);
    }
  }
}
