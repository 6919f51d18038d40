package com.elnovio.testharness.assertion;

import com.google.common.collect.Lists;

import org.fest.assertions.Assertions;

/**
 * Assertion specific to an Iterable.
 */
public class IterableAssert extends BaseAssert<Iterable<?>, IterableAssert> {

  private static final String BAD_CODE_SMELL_MESSAGE =
      "WARNING: bad code smell! It's highly unlikely that you really want to test whether or not " +
      "two iterables are equal, since the iterable interface doesn't define equality. " +
      "If you want to test that the *contents* are equal, consider converting your iterable to " +
      "an interface that defines equality (List, Set, etc.) and use the appropriate asserter.";

  /**
   * Creates a new <code>{@link IterableAssert}</code>.
   *
   * @param iterable the actual iterable
   */
  public IterableAssert (Iterable<?> iterable) {
    super(iterable);
  }

  /**
   * Equality is refused outright, because Iterable does not define equals and such a check would
   * only compare identity.
   */
  @Override public IterableAssert isEqualTo (Iterable<?> other) {
    throw fail(BAD_CODE_SMELL_MESSAGE);
  }

  @Override public IterableAssert isNotEqualTo (Iterable<?> other) {
    throw fail(BAD_CODE_SMELL_MESSAGE);
  }

  /**
   * assert that actual is an Iterable<?> with no elements
   */
  public IterableAssert isEmpty () {
    // Only one iterator is requested and only its first element looked at, so an iterable that can
    // be walked only once is not used up.
    Assertions.assertThat(actual().iterator().hasNext()).as(description()).isFalse();
    return self();
  }

  /**
   * assert that actual is an Iterable<?> that contains a least one element
   */
  public IterableAssert isNotEmpty () {
    Assertions.assertThat(actual().iterator().hasNext()).as(description()).isTrue();
    return self();
  }

  /**
   * assert that actual is an Iterable<?> with the given size
   *
   * @param expected the expected size of the iterable
   */
  public IterableAssert hasSize (int expected) {
    // Copies every element into a list to count them, so an iterable that can be walked only once
    // is used up, and an endless one never finishes.
    Assertions.assertThat(Lists.newArrayList(actual())).as(description()).hasSize(expected);
    return self();
  }
}
