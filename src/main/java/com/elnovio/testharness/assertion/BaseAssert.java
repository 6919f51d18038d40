/*
 * Wraps FEST's GenericAssert so that every condition, description, equality, identity and
 * message-override call returns the concrete subclass type A, letting subclass-specific assertions
 * be chained after inherited ones. Each override runs the matching protected assert or description
 * method of GenericAssert and then returns self(). A subclass names itself as A, as DateAssert
 * extends BaseAssert<Date, DateAssert> does.
 */
package com.elnovio.testharness.assertion;

import org.fest.assertions.Condition;
import org.fest.assertions.GenericAssert;

/**
 * Declares nicer methods expected to be returned in assertion than what
 * GenericAssert declares.
 */
public abstract class BaseAssert<T, A extends BaseAssert<T, A>> extends GenericAssert<T> {
  protected BaseAssert(T actual) {
    super(actual);
  }

  public T actual() {
     return actual;
  }

  /**
   * Unchecked cast that holds only while the subclass passes its own type as A.
   */
  protected A self() {
    return (A) this;
  }

  @Override
  public A satisfies(Condition<T> condition) {
    assertSatisfies(condition);
    return self();
  }

  @Override
  public A doesNotSatisfy(Condition<T> condition) {
    assertDoesNotSatisfy(condition);
    return self();
  }

  @Override
  public A is(Condition<T> condition) {
    assertIs(condition);
    return self();
  }

  @Override
  public A isNot(Condition<T> condition) {
    assertIsNot(condition);
    return self();
  }

  @Override
  public A as(String description) {
    description(description);
    return self();
  }

  @Override
  public A describedAs(String description) {
    // Goes through as(String), so both spellings set the same description.
    as(description);
    return self();
  }

  @Override
  public A as(org.fest.assertions.Description description) {
    description(description);
    return self();
  }

  @Override
  public A describedAs(org.fest.assertions.Description description) {
    as(description);
    return self();
  }

  @Override
  public A isEqualTo(T expected) {
    assertEqualTo(expected);
    return self();
  }

  @Override
  public A isNotEqualTo(T other) {
    assertNotEqualTo(other);
    return self();
  }

  @Override
  public A isNotNull() {
    assertNotNull();
    return self();
  }

  @Override
  public A isSameAs(T expected) {
    assertSameAs(expected);
    return self();
  }

  @Override
  public A isNotSameAs(T other) {
    assertNotSameAs(other);
    return self();
  }

  @Override
  public A overridingErrorMessage(String message) {
    replaceDefaultErrorMessagesWith(message);
    return self();
  }

  /**
   * A message set through overridingErrorMessage is raised first by failIfCustomMessageIsSet, so
   * the formatted text is used only when no custom message exists.
   */
  protected void failWithFormattedMessage(String format, Object ...args) {
    failIfCustomMessageIsSet();
    fail(String.format(format, args));
  }
}
