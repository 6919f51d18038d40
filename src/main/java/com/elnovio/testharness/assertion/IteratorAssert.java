/*
 * Assertions on a single Iterator. Equality checks are refused outright, because comparing
 * iterator objects is rarely meaningful, and emptiness checks are offered instead.
 */
package com.elnovio.testharness.assertion;

import java.util.Iterator;

import org.fest.assertions.Assertions;

public class IteratorAssert extends BaseAssert<Iterator<?>, IteratorAssert> {
  private static final String SUSPICIOUS_USAGE_MESSAGE =
          "Highly suspicious test: It's highly unlikely that you really want to test whether or not " +
          " two iterators are equal, since iterators almost never override Object.equals(). " +
          " If you want to test that the *contents* are equal, consider dumping your iterator's contents to" +
          " an interface that defines equality (List, Set, etc.) and using the appropriate asserter.";

  public IteratorAssert(Iterator<?> iterator) {
    super(iterator);
  }

  @Override
  public IteratorAssert isEqualTo(Iterator<?> expected) {
    // The Throwable returned by fail is thrown, so no call chain continues past an equality check.
    throw fail(SUSPICIOUS_USAGE_MESSAGE);
  }

  @Override
  public IteratorAssert isNotEqualTo(Iterator<?> other) {
    throw fail(SUSPICIOUS_USAGE_MESSAGE);
  }

  /**
   * Emptiness is judged by hasNext alone, so the iterator is never advanced. An iterator that has
   * already been read to its end counts as empty.
   */
  public IteratorAssert isEmpty() {
    Assertions.assertThat(actual.hasNext()).as(description()).isFalse();
    return self();
  }

  public IteratorAssert isNotEmpty() {
    Assertions.assertThat(actual.hasNext()).as(description()).isTrue();
    return self();
  }
}
