/*
 * Concrete helper for values of any type, since the base helper is abstract and needs its self
 * type bound.
 */
package com.elnovio.testharness.assertion;

public class PlainObjectAssertionHelper extends ObjectAssertionHelper<Object, PlainObjectAssertionHelper> {
  public PlainObjectAssertionHelper(Object value) {
    super(value);
  }

  public PlainObjectAssertionHelper(String description, Object value) {
    super(description, value);
  }
}
