/*
 * Base for assertion helpers that wrap one value of type T with a description, "value" by default,
 * that prefixes failure messages. Subclasses bind A to themselves so as() can hand back the
 * concrete helper for chaining. Checks use null-safe equality, reference identity, exact runtime
 * class or Gosu type, or an external Matcher, and failures surface as JUnit assertion failures.
 */
package com.elnovio.testharness.assertion;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import junit.framework.Assert;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class ObjectAssertionHelper<T, A extends ObjectAssertionHelper<T, A>> { // NOPMD
  protected T _value;
  private String _description = "value";

  public ObjectAssertionHelper(T value) {
    _value = value;
  }

  public ObjectAssertionHelper(String description, T value) {
    this(value);
    _description = description;
  }

  /**
   * Mutates this helper's description and returns it cast unchecked to A, so A must be the
   * subclass itself.
   */
  public A as(String description) {
    _description = description;
    return (A) this;
  }

  public String getDescription() {
    return _description;
  }

  /**
   * Passes silently when the matcher accepts the value; otherwise the matcher writes its own
   * expectation into the buffer, which is then closed with the actual value.
   */
  public void match(Matcher matcher) {
    if (matcher.evaluate(_value)) {
      return;
    }
    StringBuilder buffer = new StringBuilder();
    matcher.describe(buffer).append("> but got <").append(_value).append(">");
    fail(buffer.toString());
  }

  public void isEqualTo(T expected) {
    // Strings go to JUnit's assertEquals with the description as message; a null value takes the
    // else branch, where ObjectUtils.equals treats two nulls as equal.
    if (_value instanceof String) {
      Assert.assertEquals(_description, (String) expected, (String) _value);
    } else if (!ObjectUtils.equals(_value, expected)) {
      StringBuilder buffer = new StringBuilder("expected to be <");
      buffer.append(expected).append("> but got <").append(_value).append(">");
      fail(buffer.toString());
    }
  }

  /**
   * Prefixes the description, so after as("total") a message reads "total expected to be <...> but
   * got <...>".
   */
  protected void fail(String message) {
    Assert.fail(_description + " " + message);
  }

  public void isDifferentFrom(T expected) {
    // Uses the null-safe ObjectUtils.equals, as isEqualTo does.
    if (ObjectUtils.equals(_value, expected)) {
      fail("expected to be different from " + expected);
    }
  }

  /**
   * Replacement for JUnit assertions.
   */
  public void isNotEqualTo(T expected) {
    isDifferentFrom(expected);
  }

  public void isNotNull() {
    Assert.assertNotNull(_description + " expected to be not null", _value);
  }

  public void isNotSameAs(T expected) {
    Assert.assertNotSame("value:" + expected, expected, _value);
  }

  public T value() {
    return _value;
  }

  /**
   * Replaces Junit assertions
   */
  public void isSameAs(T expected) {
    // Compares references, so an equal but distinct object fails.
    if (_value != expected) {
      fail("expected to be the same as <" + expected + "> but got <" + value() + ">");
    }
  }

  public void isNull() {
    if (_value != null) {
      fail("should be null:" + _value);
    }
  }

  public void isOfClass(Class clazz) {
    // The null check comes first because getClass on null would throw; the class must match
    // exactly, so a subclass instance fails.
    isNotNull();
    if (!_value.getClass().equals(clazz)) {
      StringBuilder buffer = new StringBuilder("expected to be of class <").append(clazz.getName()).append("> but got <").append(_value.getClass().getName()).append(">").append(SystemUtils.LINE_SEPARATOR).append("Object toString() = ").append(_value);
      fail(buffer.toString());
    }
  }

  public void isOfType(IType type) {
    isNotNull();
    // Asks the Gosu type system for the value's runtime type and requires exact equality with the
    // given type.
    IType actualType = TypeSystem.getFromObject(_value);
    if (!actualType.equals(type)) {
      StringBuilder buffer = new StringBuilder("expected to be of type <").append(type.getName()).append("> but got <").append(actualType.getName()).append(">").append(SystemUtils.LINE_SEPARATOR).append("Object toString() = ").append(_value);
      fail(buffer.toString());
    }
  }

  @Override
  public boolean equals(Object obj) {
    // Thrown so that helper.equals(x), written where an assertion was meant, cannot quietly return
    // false.
    throw new UnsupportedOperationException("Don't call equals for assertion, call isEqualTo() instead");
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
