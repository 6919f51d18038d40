/*
 * Compares BigDecimal values with BigDecimalUtil.isEqual instead of the inherited equality check
 * for isEqualTo and isDifferentFrom; isExactlyEqualTo keeps the inherited check when that is
 * wanted.
 */
package com.elnovio.testharness.assertion;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;

public class BigDecimalAssertionHelper extends ObjectAssertionHelper<BigDecimal, BigDecimalAssertionHelper> {

  /**
   * Its own reference to the value, used by the comparisons below.
   */
  private BigDecimal _actual;

  public BigDecimalAssertionHelper(BigDecimal value) {
    super(value);
    _actual = value;
  }

  @Override
  public void isEqualTo(BigDecimal expected) {
    if (!BigDecimalUtil.isEqual(_actual, expected)) {
      StringBuilder buffer = new StringBuilder("expected to be <");
      buffer.append(expected).append("> but got <").append(_actual).append(">");
      fail(buffer.toString());
    }
  }

  public void isExactlyEqualTo(BigDecimal expected) {
    // Goes to the inherited comparison, bypassing the BigDecimalUtil override above.
    super.isEqualTo(expected);
  }

  @Override
  public void isDifferentFrom(BigDecimal expected) {
    if (BigDecimalUtil.isEqual(_actual, expected)) {
      fail("actual value expected to be different from <" + expected + ">");
    }
  }
}
