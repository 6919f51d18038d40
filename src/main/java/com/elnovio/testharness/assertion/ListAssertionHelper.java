/*
 * Extends the collection assertions with order-sensitive checks on a List: element-by-element
 * equality, one matcher per position, equality up to rotation, and pairwise distinctness of items
 * or hash codes. Failure messages are built in StringBuilders and name the failing indexes. The
 * overrides return this, typed as the list helper, so chained calls keep the list methods.
 */
package com.elnovio.testharness.assertion;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;

import gw.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.lang.ObjectUtils;

public class ListAssertionHelper<T> extends CollectionAssertionHelper<T> {

  /**
   * Same list handed to the superclass, kept as a List so the methods here can index into it.
   */
  private List<T> _list;

  public ListAssertionHelper(List<T> list) {
    super(list);
    _list = list;
  }

  @Override
  public ListAssertionHelper<T> describeItemBy(Description<T> tDescription) {
    super.describeItemBy(tDescription);
    return this;
  }

  @SuppressWarnings({ "unchecked" })
  @Override
  @Deprecated
  public ListAssertionHelper<T> is(T... expected) {
    return isEqualTo(expected);
  }

  /**
   * Asserts that the contents of the list are equal to the contents passed in
   */
  @SuppressWarnings({"unchecked"})
  public ListAssertionHelper<T> isEqualTo(T... expected) {
    // Arrays.asList wraps the varargs array, so isEqualTo() with no arguments asserts that the
    // list is empty.
    isSameListAs((List) Arrays.asList(expected));
    return this;
  }

  public void isSameListAs(List expectedList) {
    isSameListAs(expectedList, "");
  }

  public void isSameListAs(List expectedList, String additionalMessage) {
    Iterator actualItr = _list.iterator();
    Iterator expectedItr = expectedList.iterator();

    int i = 0;
    // Walks both lists in step, using ObjectUtils.equals, which treats two nulls as equal. When
    // the loop ends, at most one iterator still has items.
    while (actualItr.hasNext() && expectedItr.hasNext()) {
      Object expected = expectedItr.next();
      Object actual = actualItr.next();
      if (!ObjectUtils.equals(expected, actual)) {
        StringBuilder buffer = new StringBuilder("Item at ");
        buffer.append(i).append(" expected to be <").append(expected).append("> but was <");
        buffer.append(actual).append(">.  ").append(additionalMessage).append("List is:");
        describe(buffer, _list);
        fail(buffer.toString());
      }
      i += 1;
    }
    if (actualItr.hasNext()) {
      StringBuilder buffer = new StringBuilder(additionalMessage).append(" The actual list has ");
      // For example, actual [a, b, c] against expected [a] reports 2 extra item(s).
      buffer.append(_list.size() - expectedList.size()).append(" extra item(s) ");
      describeActual(buffer);
      Assert.fail(buffer.toString());
    }

    if (expectedItr.hasNext()) {
      // For example, actual [a] against expected [a, b, c] reports 2 missing items, the first
      // being b. That is expectedList.get(1), the first index past the actual list's end.
      Assert.fail(additionalMessage + " actual has only " + _list.size() + " item(s).  It is missing "
                  + (expectedList.size() - _list.size()) + " items with the first missing being "
                  + expectedList.get(_list.size()));
    }
  }

  @SuppressWarnings("unchecked")
  public void isList(Matcher ...  matchers) {
    Iterator<T> actualItr = _list.iterator();
    // Matcher i is applied to item i. A list shorter than the matcher array reaches next() past
    // its end, while a longer list is caught only by the final isOfSize.
    for (int i = 0; i < matchers.length; i++) {
      Matcher matcher = matchers[i];
      T actual = actualItr.next();
      if (!matcher.evaluate(actual)) {
        StringBuilder buffer = new StringBuilder("Item ");
        buffer.append(i).append(" in list expected <");
        matcher.describe(buffer).append("> but got <");
        describeItem(buffer, actual).append(">\n list is <");
        describeActual(buffer).append(">");
        Assert.fail(buffer.toString());
      }
    }
    isOfSize(matchers.length);
  }

  public void hasSameCycleAs(T... otherList) {
    hasSameCycleAs(Arrays.asList(otherList));
  }

  public void hasSameCycleAs(List<T> otherList) {
    // Without this return, two empty lists would fail, because the rotation loop below would run
    // zero times and leave foundMatchingCycle false.
    if (_list.size() == 0 && otherList.size() == 0) {
      return; //both lists are empty, so they're equal
    }
    // The size and membership checks run first, so the rotation search only has to tell orderings
    // apart.
    isOfSize(otherList.size());
    hasAll(otherList);

    PeekingIterator<T> it = Iterators.peekingIterator(Iterables.cycle(otherList).iterator());
    boolean foundMatchingCycle = false;
    // Each pass reads size items from the endless cycle and then skips one, so window k starts at
    // index k of otherList. For example, with [b, c, a] against [a, b, c], the windows are [a, b,
    // c], [b, c, a] and [c, a, b], and the second one matches.
    for (int i = 0; i < _list.size(); i++) {
      if (_list.equals(cycledIteratorToList(it, _list.size()))) {
        foundMatchingCycle = true;
      }
      it.next();
    }

    if (!foundMatchingCycle) {
      Assert.fail("cycles don't match: " + _list + " and " + otherList);
    }
  }

  private List<T> cycledIteratorToList(Iterator<T> iterator, int size) {
    List<T> list = new ArrayList<T>(size);
    for (int i = 0; i < size; i++) {
      list.add(iterator.next());
    }
    return list;
  }

  /**
   * assert that no two items in the list are equal to each other.
   */
  public void allItemsNotEqual() {
    // Pairwise O(n²) scan that records every equal pair (i, j) with i < j. For example, [x, y, x]
    // reports <0=2>. A null item throws NullPointerException when its equals is called.
    ArrayList<Pair<Integer,Integer>> itemsThatMatch = new ArrayList<Pair<Integer,Integer>>();
    for (int i = 0; i < _list.size(); i++) {
      for (int j = i + 1; j < _list.size(); j++) {
        // not the only way to detect if a list contains duplicates but it's the way that will make
        // a reasonable message
        if (_list.get(i).equals(_list.get(j)) || _list.get(j).equals(_list.get(i))) {
          itemsThatMatch.add(new Pair<Integer, Integer>(i, j));
        }
      }
    }
    if (!itemsThatMatch.isEmpty()) {
      StringBuilder buffer = new StringBuilder()
          .append(" Expected none of items to be equal to each other but found matching items at the following indexes <");
      for (int i = 0; i < itemsThatMatch.size(); i++) {
        if (i != 0) {
          buffer.append(", ");
        }
        buffer.append(itemsThatMatch.get(i).getFirst()).append("=").append(itemsThatMatch.get(i).getSecond());
      }
      buffer.append(">");
      Assert.fail(buffer.toString());
    }
  }

  /**
   * assert that no two items in the list have the same hashcode
   */
  public void allItemsHaveUniqueHashCode() {
    // Same pairwise scan on hashCode. For example, ["Aa", "BB"] reports <0=1>, because those two
    // strings share a hash code.
    ArrayList<Pair<Integer,Integer>> itemsThatMatch = new ArrayList<Pair<Integer,Integer>>();
    for (int i = 0; i < _list.size(); i++) {
      for (int j = i + 1; j < _list.size(); j++) {
        // pairwise comparison so the message can name every matching pair
        if (_list.get(i).hashCode() == _list.get(j).hashCode()) {
          itemsThatMatch.add(new Pair<Integer, Integer>(i, j));
        }
      }
    }
    if (!itemsThatMatch.isEmpty()) {
      StringBuilder buffer = new StringBuilder()
          .append(" Expected none of items to have equal hashcodes but found matching items at the following indexes <");
      for (int i = 0; i < itemsThatMatch.size(); i++) {
        if (i != 0) {
          buffer.append(", ");
        }
        buffer.append(itemsThatMatch.get(i).getFirst()).append("=").append(itemsThatMatch.get(i).getSecond());
      }
      buffer.append(">");
      Assert.fail(buffer.toString());
    }
  }

  public SetAssertionHelper<T> asSet() {
    // Duplicates collapse in the HashSet, so [a, a, b] becomes a two-item set, and the list order
    // is lost.
    return new SetAssertionHelper<T>(new HashSet<T>(_list));
  }
}
