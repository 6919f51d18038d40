/*
 * List-specific assertions built on CollectionAssertionHelper, where subclasses supply the list
 * through getList. The checks compare the list against matchers, by position or by count, or
 * against an expected list in order. Each check builds a message that shows what was expected and
 * what was found, then fails through JUnit Assert.
 */
package com.elnovio.testharness.assertion;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.NotPredicate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.lang.ObjectUtils;

public abstract class AbstractListAssertionHelper<T> extends CollectionAssertionHelper<T> {

  public AbstractListAssertionHelper(Collection<T> value) {
    super(value);
  }

  protected abstract List<T> getList();

  @SuppressWarnings({"AssignmentToMethodParameter"})
  public void eachMatch(Matcher matcher) {
    // Collects every element the matcher rejects, so the failure message lists all of them, not
    // just the first.
    Collection notMatched = CollectionUtils.select(getList(), NotPredicate.getInstance(matcher));
    if (notMatched.size() > 0) { // if there's anything in this, then fail
      StringBuilder buffer = new StringBuilder("item in list expected to be <");
      matcher.describe(buffer).append("> but got <");
      describe(buffer, notMatched).append(">");
      Assert.fail(buffer.toString());
    }
  }

  @Override
  public AbstractListAssertionHelper<T> is(T... expected) {
    isSameListAs(Arrays.asList(expected));
    return this;
  }

  public void isSameListAs(List expectedList) {
    isSameListAs(expectedList, "");
  }

  /**
   * Walks both lists together and fails at the first position where the elements differ, using a
   * null-safe equals. Only after all shared positions match does it compare lengths. For example,
   * actual [a, b, c] against expected [a, b] reports that 1 item is missing and that the first
   * missing one is c.
   */
  public void isSameListAs(List expectedList, String additionalMessage) {
    Iterator actualItr = getList().iterator();
    Iterator expectedItr = expectedList.iterator();
    int i = 0;
    while (actualItr.hasNext() && expectedItr.hasNext()) {
      Object expected = expectedItr.next();
      Object actual = actualItr.next();
      if (!ObjectUtils.equals(expected, actual)) {
        StringBuilder buffer = new StringBuilder("Item at ");
        buffer.append(i).append(" expected to be <").append(expected).append("> but was <");
        buffer.append(actual).append(">.  ").append(additionalMessage).append("List is:");
        describe(buffer, getList());
        fail(buffer.toString());
      }
      
      i++;
    }
    if (actualItr.hasNext()) {
      Assert.fail(additionalMessage + " expectedList has only " + expectedList.size() + " items(s). It is missing " + (getList().size() - expectedList.size()) + " items with the first missing being " + getList().get(expectedList.size()));
    }
    if (expectedItr.hasNext()) {
      Assert.fail(additionalMessage + " actual has only " + getList().size() + " item(s).  It is missing " + (expectedList.size() - getList().size()) + " items with the first missing being " + expectedList.get(getList().size()));
    }
  }

  @SuppressWarnings({"ManualArrayToCollectionCopy"})
  public void isList(Matcher... matchers) {
    // The size is checked first, so the loop below cannot call next past the end of the list.
    isOfSize(matchers.length);
    Iterator actualItr = getList().iterator();
    for (int i = 0; i < matchers.length; i++) {
      Matcher matcher = matchers[i];
      // Matchers are applied by position: matcher i must accept element i.
      if (!matcher.evaluate(actualItr.next())) {
        StringBuilder buffer = new StringBuilder("Item ");
        buffer.append(i).append(" in list expected <");
        matcher.describe(buffer).append("> but got <");
        describeActual(buffer).append(">");
        Assert.fail(buffer.toString());
      }
    }
  }

  @Override
  public void hasItem(Matcher matcher, int expectedCount) {
    // Requires an exact count of matching elements, not a minimum.
    int actualCount = CollectionUtils.countMatches(getList(), matcher);
    if (actualCount != expectedCount) {
      StringBuilder buffer = new StringBuilder("List expected to have ");
      buffer.append(expectedCount).append(" matching item(s) for <");
      matcher.describe(buffer).append("> but got ").append(actualCount);
      buffer.append(" instead: <");
      describeActual(buffer).append(">");
      Assert.fail(buffer.toString());
    }
  }

  @Override
  public T hasOneItem() {
    // Fails unless the list has exactly one element, so get(0) below always has an element to
    // return.
    isOfSize(1);
    return getList().get(0);
  }
}
