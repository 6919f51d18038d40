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
}
