/*
 * Wraps a Throwable for fluent assertions: message, localizedMessage and cause each start a new
 * helper on that part of the value held by the base helper.
 */
package com.elnovio.testharness.assertion;

/**
 * <p> Assertions for exceptions.
 */
public class ThrowableAssertionHelper extends ObjectAssertionHelper<Throwable, ThrowableAssertionHelper> {

  public ThrowableAssertionHelper(Throwable value) {
    super(value);
  }

  public StringAssertionHelper message() {
    return new StringAssertionHelper(value().getMessage());
  }

  public ThrowableAssertionHelper cause() {
    return new ThrowableAssertionHelper(value().getCause());
  }

  public StringAssertionHelper localizedMessage() {
    return new StringAssertionHelper(value().getLocalizedMessage());
  }
}
