package com.elnovio.testharness.assertion;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

/**
 * Assertions over an unordered collection. Most methods return this for chaining, and failure
 * messages list the contents through describe.
 */
public class CollectionAssertionHelper<T> extends ObjectAssertionHelper<Collection<? extends T>, CollectionAssertionHelper<T>> {
  private Collection<? extends T> _collection;
  private Description<T> _itemDescription;

  public CollectionAssertionHelper(Collection<? extends T> collection) {
    this("collection", collection);
  }

  public CollectionAssertionHelper(String description, Collection<? extends T> actual) {
    super(description, actual);
    _collection = actual;
  }

  /**
   * A null description makes items print with toString again.
   */
  public CollectionAssertionHelper<T> describeItemBy(Description<T> description) {
    _itemDescription = description;
    return this;
  }


  /**
   * asserts that tye collection under test is of the specified size.
   * {@link Collection#size()}
   */
  public CollectionAssertionHelper<T> hasSize(int expected) {
    return isOfSize(expected);
  }


  /**
   * asserts that tye collection under test is of the specified size.
   * {@link Collection#size()}
   */
  public CollectionAssertionHelper<T> isOfSize(int expected) {
    /* check the actual is not null so we dont throw a null pointer quite so readily
    e.g. collection()....attributeValue().is() will throw a more descriptive
    assertion error of this expected to be of size x but was null.
    */
    this.isNotNull();
    if (_collection.size() != expected) {
      StringBuilder buffer = new StringBuilder(getDescription()).append(" size expected to be <").append(expected).append("> but got <");
      describeActual(buffer).append(">");
      throw new AssertionFailedError(buffer.toString());
    }
    return this;
  }

  /**
   * asserts that the collection under test has exactly one item and returns it
   */
  public T hasOneItem() {
    // The size check comes first, so next() below always has an element to return.
    isOfSize(1);
    return _collection.iterator().next();
  }

  protected StringBuilder describeActual(StringBuilder buffer) {
    return describe(buffer, _collection);
  }

  /**
   * Prints each item on its own line and stops after 21 items. With 30 items, 21 are shown
   * followed by "...". An empty collection prints "<empty>" without a size.
   */
  public StringBuilder describe(StringBuilder buffer, Collection<? extends T> collection) {
    if (!collection.isEmpty()) {
      buffer.append(" size ").append(collection.size()).append(" <");
      int count = 0;
      for (T item : collection) {
        buffer.append("\n");
        // Post-increment: the check sees 0..20 for the first 21 items, so the 22nd iteration
        // appends "..." instead of the item.
        if (count++ > 20) {
          buffer.append("...");
          break;
        }
        describeItem(buffer, item);
      }
      buffer.append("\n >");
    } else {
      buffer.append("<empty>");
    }
    return buffer;
  }

  protected StringBuilder describeItem(StringBuilder buffer, T actual) {
    if (_itemDescription == null) {
      return buffer.append(actual);
    } else {
      return _itemDescription.describe(buffer, actual);
    }
  }

  /**
   * Goes through isOfSize, so a null collection fails the not-null check and a non-empty one lists
   * its contents.
   */
  public CollectionAssertionHelper<T> isEmpty() {
    return isOfSize(0);
  }

  /**
   * Passes only when there is exactly one element and it matches. Any other size fails even if
   * some element matches.
   */
  public CollectionAssertionHelper<T> is(Matcher matcher) {
    if (_collection.size() != 1 || !matcher.evaluate(_collection.iterator().next())) {
      StringBuilder buffer = new StringBuilder("Collection expected to be <");
      matcher.describe(buffer).append("> but got <");
      describeActual(buffer).append(">");
      Assert.fail(buffer.toString());
    }
    return this;
  }


  /**
   * asserts that the collection contains all the provided items.
   * synonym for {@link  #contains(Object[])}
   *
   * @param items
   * @return
   * @see #contains
   * @see #doesNotHave
   */
  @Deprecated
  public CollectionAssertionHelper<T> has(T... items) {
    return contains(items);
  }


  /**
   * asserts that the collection contains all the provided items.
   * synonym for {@link  #has(Object[])}
   *
   * @param items
   * @return
   * @see #has
   * @see #doesNotHave
   */
  public CollectionAssertionHelper<T> contains(T... items) {
    return hasAll(Arrays.asList(items));
  }

  /**
   * Membership uses the collection's own contains(), usually equals. Every missing item is
   * gathered before failing, so one failure reports them all.
   */
  public CollectionAssertionHelper<T> hasAll(Collection<T> items) {
    List<T> list = new ArrayList<T>(items.size());
    for (T item : items) {
      if (!_collection.contains(item)) {
        list.add(item);
      }
    }
    if (!list.isEmpty()) {
      StringBuilder buffer = new StringBuilder("The following items are missing <");
      describe(buffer, list).append("> the actual list is ");
      describe(buffer, _collection);
      Assert.fail(buffer.toString());
    }
    return this;
  }

  public CollectionAssertionHelper<T> isNotEmpty() {
    if (_collection.isEmpty()) Assert.fail("Collection expected not to be empty");
    return this;
  }


  /**
   * asserts the collection under test has at least one item that satisfies that matcher.
   * Returns the item that matches the matcher.
   *
   * @param matcher
   * @return
   * @see #doesNotHaveItem
   * @see #hasItem(Matcher, int)
   * @see #allItemsMatch(Matcher)
   * @see #hasInstance
   */
  public T hasItem(Matcher matcher) {
    return hasItemMatches(matcher);
  }

  /**
   * asserts the commection under test has the supplied item instance held in the collection.
   *
   * @param expected
   * @see #hasItem(Matcher)
   * @see #doesNotHaveItem
   * @see #hasItem(Matcher, int)
   * @see #allItemsMatch(Matcher)
   */
  public void hasInstance(final T expected) {
    // Matches by identity (==), not equals, so an equal but distinct object is reported as
    // missing.
    hasItemMatches(new Matcher() {
      @Override
      public StringBuilder describe(StringBuilder buffer) {
        return buffer.append("has item instance <")
                .append(expected)
                .append(">");
      }

      @Override
      public boolean evaluate(Object object) {
        return object == expected;
      }
    });
  }


  /**
   * asserts that the supplied items are in the collection and that are the correct number of items
   * in the collection
   * (i.e. the collection contains 1,2,3 and only 1,2,3 IS 1,2,3 whereas (1,2,3,4) IS NOT 1,2,3)
   *
   * @param items the required items
   * @return
   * @see #doesNotHave
   * @see #contains
   */
  public CollectionAssertionHelper<T> is(T... items) {
    // Multiset comparison that ignores order. Each expected item removes one equal element from a
    // copy of the collection.
    List<T> list = new ArrayList<T>(items.length);
    List<T> haveList = new ArrayList<T>();
    for (T t : _collection) {
      haveList.add(t);
    }
    // Expected items with no element left to remove are missing. Elements still in haveList
    // afterwards were not expected. Example: collection [1, 1, 2] with items (1, 2) leaves one 1
    // over and fails.
    for (T t1 : items) {
      if (!haveList.remove(t1)) {
        list.add(t1);
      }
    }

    boolean error = false;
    StringBuilder buffer = new StringBuilder();
    if (!list.isEmpty()) {
      buffer.append("Collection expected to contain <");
      describe(buffer, list).append("> but was");
      describe(buffer, haveList);
      error = true;
    }
    if (!haveList.isEmpty()) {
      buffer.append("Collection expected to not contain");
      describe(buffer, haveList);
      error = true;
    }
    // Both the missing and the unexpected parts can appear in one message.
    if (error) Assert.fail(buffer.toString());
    return this;
  }


  /**
   * asserts that the collection does not contain any of the specified items.
   *
   * @param items
   * @return
   * @see #contains
   */
  public CollectionAssertionHelper<T> doesNotHave(T... items) {
    // Collects every forbidden item present, not just the first.
    List<T> list = new ArrayList<T>(items.length);
    for (T item : items) {
      if (_collection.contains(item)) {
        list.add(item);
      }
    }
    if (!list.isEmpty()) {
      StringBuilder buffer = new StringBuilder("Collection expected to not contain");
      describe(buffer, list).append("but was");
      describe(buffer, _collection);
      Assert.fail(buffer.toString());
    }
    return this;
  }

  /**
   * asserts that no items in the collection match the matcher.
   *
   * @param matcher
   * @return
   * @see #hasItem
   * @see #hasItem(Matcher, int)
   * @see #allItemsMatch(Matcher)
   */
  public CollectionAssertionHelper<T> doesNotHaveItem(Matcher matcher) {
    // Reports only the first matching element found.
    Object match = CollectionUtils.find(_collection, matcher);
    if (match != null) {
      StringBuilder buffer = new StringBuilder("list should not have item <");
      matcher.describe(buffer).append("> but found <").append(match).append("\nlist is <");
      describeActual(buffer).append(">");
      Assert.fail(buffer.toString());
    }
    return this;
  }

  /**
   * asserts the collection under test has at least one item that satisfies the predicate
   * Returns the item that matches the perdicate.
   * <p>N.B, calling this method is realy the same as hasItem(matcher(description, predicate)</p>
   *
   * @param description the description of what the predicate does
   * @param predicate   the predicate to use
   * @return
   * @see #hasItem(Matcher)
   */
  public T hasItemMatches(String description, Predicate predicate) {
    return hasItemMatches(matcher(description, predicate));
  }

  /**
   * asserts the collection under test has at least one item that satisfies the matcher.
   * Returns the item that matches the matcher.
   *
   * @param matcher
   * @return
   * @see #hasItem
   * @see #doesNotHaveItem
   * @see #hasItem(Matcher, int)
   * @see #allItemsMatch(Matcher)
   * @see #hasItem(Matcher)
   */
  public T hasItemMatches(Matcher matcher) {
    T matched = (T) CollectionUtils.find(_collection, matcher);
    if (matched == null) {
      StringBuilder buffer = new StringBuilder("list expected to contain an item that <");
      matcher.describe(buffer).append("> but got <");
      describeActual(buffer).append(">");
      throw new AssertionFailedError(buffer.toString());
    }
    return matched;
  }


  /**
   * asserts the collection under test has the specified number of items that match the
   * matcher
   *
   * @param matcher       the matcher to use
   * @param expectedCount the expected number of items that statisfy the match.
   * @see #hasItem(Matcher)
   * @see #doesNotHaveItem
   * @see #hasItemMatches
   * @see #allItemsMatch(Matcher)
   */
  public void hasItem(Matcher matcher, int expectedCount) {
    // Exact count: 0 behaves like doesNotHaveItem, and more matches than expected also fail.
    int actualCount = CollectionUtils.countMatches(_collection, matcher);
    if (actualCount != expectedCount) {
      StringBuilder buffer = new StringBuilder("List expected to have ");
      buffer.append(expectedCount).append(" matching item(s) for <");
      matcher.describe(buffer).append("> but got ").append(actualCount);
      buffer.append(" instead: <");
      describeActual(buffer).append(">");
      Assert.fail(buffer.toString());
    }
  }

  /**
   * Each matcher must match exactly one element, not at least one. Matchers are checked
   * independently, so one element may satisfy several.
   */
  public void hasItems(Matcher... matchers) {
    for (Matcher aMatcher : matchers) {
      hasItem(aMatcher, 1);
    }
  }


  /**
   * asserts all the items in the collection statisfy the specified predicate
   * (N.B, also returns true for an empty colelction)
   *
   * @param description the description of what the predicate is testing for.
   * @param predicate
   * @return
   */
  public CollectionAssertionHelper<T> allItemsMatch(final String description, final Predicate predicate) {
    return allItemsMatch(matcher(description, predicate));
  }

  /**
   * Adapts a commons-collections Predicate to a Matcher, using the given text as its description.
   */
  private Matcher matcher(final String description, final Predicate predicate) {
    return new Matcher() {
      @Override
      public StringBuilder describe(StringBuilder buffer) {
        return buffer.append(description);
      }

      @Override
      public boolean evaluate(Object o) {
        return predicate.evaluate(o);
      }
    };
  }

  /**
   * asserts al items in the collection match the stated matcher.
   *
   * @param matcher the matcher to use.
   * @return
   * @see #hasItem(Matcher)
   * @see #doesNotHaveItem
   * @see #hasItem(Matcher, int)
   * @see #hasItemMatches
   */

  public CollectionAssertionHelper<T> allItemsMatch(final Matcher matcher) {
    // Gathers all non-matching elements so the failure lists every one. An empty collection always
    // passes.
    @SuppressWarnings({"unchecked"}) Collection<T> itemsThatDontMatch = CollectionUtils.select(_collection, new Predicate() {
      @Override
      public boolean evaluate(Object o) {
        return !matcher.evaluate(o);
      }
    });
    if (!itemsThatDontMatch.isEmpty()) {
      StringBuilder buffer = new StringBuilder(getDescription()).append(" Expected all to match <");
      matcher.describe(buffer).append("> but found");
      describe(buffer, itemsThatDontMatch);
      Assert.fail(buffer.toString());
    }
    return this;
  }

  /**
   * Creates a collection correspondence assert helper for this collection and the other collection specified
   *
   * @param otherCollection the collection to correspond to
   * @return A collection correspondence assert helper to allow the corresponding elements to be compared.
   */
  public <O> CollectionCorrespondenceAssertionHelper<T, O> correspondsTo(Collection<? extends O> otherCollection) {
    // Sizes are compared immediately, so a size mismatch fails here before any where() assertion
    // runs.
    return new CollectionCorrespondenceAssertionHelper<T, O>(getDescription(), _collection, otherCollection).sizesMatch();
  }

  public interface GetKey<T, K> {
    K getKey(T item);
  }
}
