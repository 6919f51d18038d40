/*
 * Checks a Retireable entity's retired flag in either direction, failing through JUnit with a
 * message that shows the entity's text and ID.
 */
package com.elnovio.testharness.assertion;

import entity.Retireable;

import junit.framework.Assert;

public class RetirableBeanAssertionHelper {
  private Retireable _actual;

  public RetirableBeanAssertionHelper(Retireable actual) {
    _actual = actual;
  }

  public void isRetired() {
    if (!_actual.isRetired()) {
      StringBuffer buffer = new StringBuffer("Bean should be retired but was <");
      describe(buffer, _actual).append(">");
      Assert.fail(buffer.toString());
    }
  }

  /**
   * Appends the entity's toString and ID, giving for instance "<x [ID:42]>" once the caller closes
   * the bracket.
   */
  private StringBuffer describe(StringBuffer buffer, Retireable value) {
    return buffer.append(value).append(" [ID:").append(value.getID()).append("]");
  }

  public void isLive() {
    if (_actual.isRetired()) {
      StringBuffer buffer = new StringBuffer("Bean should not be retired but was <");
      describe(buffer, _actual).append(">");
      Assert.fail(buffer.toString());
    }
  }
}
