/*
 * Adds strict ordering checks for an Integer under test, with failure messages that show both
 * numbers.
 */
package com.elnovio.testharness.assertion;

import junit.framework.Assert;

public class IntegerAssertionHelper extends ObjectAssertionHelper<Integer,IntegerAssertionHelper> {

  /**
   * Own copy of the constructor argument, set beside the superclass's. The comparisons read and
   * unbox this field.
   */
  private Integer _value;

  public IntegerAssertionHelper(Integer value) {
    super(value);
    _value = value;
  }

  @Override
  public IntegerAssertionHelper as(String description) {
    super.as(description); 
    return this;
  }

  public void isBiggerThan(Integer expected) {
    // A null bound is a caller error, so it throws NullPointerException rather than failing an
    // assertion. notNull must run before the comparison because unboxing a null value would throw.
    if (expected == null) {
      throw new NullPointerException("expected value cannot be null");
    }
    notNull();

    // The check is strict. A value of 5 against an expected 5 fails with "expected to be bigger
    // than <5> but got <5>".
    if (_value <= expected) {
      StringBuilder buffer = new StringBuilder();
      buffer.append("expected to be bigger than <").append(expected).append("> but got <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }
  }

  public void isSmallerThan(Integer expected) {
    if (expected == null) {
      throw new NullPointerException("expected value cannot be null");
    }
    notNull();

    if (_value >= expected) { 
      StringBuilder buffer = new StringBuilder();
      buffer.append("expected to be smaller than <").append(expected).append("> but got <").append(_value).append(">");
      Assert.fail(buffer.toString());
    }
  }

  private void notNull() {
    if (_value == null) {
      throw new NullPointerException("value should not be null");
    }
  }
}
