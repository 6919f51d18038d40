// Working replacement of the platform's number helpers.
package com.elnovio.pl.system.util;

import java.math.BigDecimal;
import java.math.BigInteger;

public class NumberUtil {
  /** The number as a BigDecimal; null stays null. */
  public static BigDecimal toBigDecimal(Number number) {
    if (number == null || number instanceof BigDecimal) {
      return (BigDecimal) number;
    }
    if (number instanceof BigInteger) {
      return new BigDecimal((BigInteger) number);
    }
    if (number instanceof Double || number instanceof Float) {
      return new BigDecimal(number.toString());
    }
    return BigDecimal.valueOf(number.longValue());
  }
}
