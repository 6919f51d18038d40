/*
 * Pairs the elements of two collections by iteration order and runs a caller-supplied
 * ElementAssert on each pair. sizesMatch fails when the counts differ;
 * CollectionAssertionHelper.correspondsTo calls it right after construction, so helpers made that
 * way have already checked sizes before where runs.
 */
package com.elnovio.testharness.assertion;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Assert;

public class CollectionCorrespondenceAssertionHelper<T, O> extends ObjectAssertionHelper<Collection<? extends T>, CollectionCorrespondenceAssertionHelper<T, O>> {
  protected Collection<? extends T> _thisCollection;
  protected Collection<? extends O> _otherCollection;

  public CollectionCorrespondenceAssertionHelper(Collection<? extends T> thisCollection, Collection<? extends O> otherCollection) {
    super(thisCollection);
    _thisCollection = thisCollection;
    _otherCollection = otherCollection;
  }

  public CollectionCorrespondenceAssertionHelper(String description, Collection<? extends T> thisCollection, Collection<? extends O> otherCollection) {
    super(description, thisCollection);
    _thisCollection = thisCollection;
    _otherCollection = otherCollection;
  }

  /**
   * Ensure that the sizes of the two collections match
   *
   * @return this
   */
  public CollectionCorrespondenceAssertionHelper<T, O> sizesMatch() {
    // With sizes 3 and 2 the message ends "Expected size of other collection to be <3> but was
    // <2>".
    if (_thisCollection.size() != _otherCollection.size()) {
      final StringBuilder buffer = new StringBuilder(getDescription())
        .append(" Expected size of other collection to be <");
      buffer.append(_thisCollection.size())
        .append("> but was <")
        .append(_otherCollection.size())
        .append(">");
      Assert.fail(buffer.toString());
    }

    return this;
  }

  /**
   * Executes passed Assert for each pair of corresponding elements in this ad the other collection
   *
   * @param elementAssert The assert to execute
   * @return this
   */
  public CollectionCorrespondenceAssertionHelper<T, O> where(ElementAssert<T, O> elementAssert) {
    Iterator<? extends T> thisIterator = _thisCollection.iterator();
    Iterator<? extends O> otherIterator = _otherCollection.iterator();
    // Stops as soon as either iterator runs out, so with unequal sizes the extra elements get no
    // assertion; for collections without a defined order, pairing follows whatever order each
    // iterator yields.
    while (thisIterator.hasNext() && otherIterator.hasNext()) {
      elementAssert.doAssertion(thisIterator.next(), otherIterator.next());
    }

    return this;
  }

  /**
   * The first argument comes from this collection, the second from the other.
   */
  public interface ElementAssert<A, B> {
    void doAssertion(A a, B b);
  }
}
