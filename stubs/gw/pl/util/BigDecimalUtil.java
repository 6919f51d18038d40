// Replacement for the platform's BigDecimal helpers.
package gw.pl.util;

import java.math.BigDecimal;

public final class BigDecimalUtil {
  private BigDecimalUtil() {
  }

  /** Equal in value whatever the scale (2.0 equals 2.00); two nulls are equal, a null and a number are not. */
  public static boolean isEqual(BigDecimal a, BigDecimal b) {
    if (a == null || b == null) {
      return a == b;
    }
    return a.compareTo(b) == 0;
  }

  /** Zero in value whatever the scale (0.00 is zero). */
  public static boolean isZero(BigDecimal value) {
    return value.signum() == 0;
  }
}
