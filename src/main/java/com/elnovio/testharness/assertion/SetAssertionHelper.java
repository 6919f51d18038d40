/*
 * Checks that a set holds exactly the expected elements, ignoring order. Expected values given as
 * a collection or as varargs are copied into a HashSet and passed to is(Set). That method diffs
 * them against the set given at construction and fails the test with the missing and extra
 * elements if either side is non-empty.
 */
package com.elnovio.testharness.assertion;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

/**
 * <p> Assertions for sets.
 */
public class SetAssertionHelper<T> extends CollectionAssertionHelper<T> {

  /**
   * Kept with its Set type so compare can test membership with contains; the same object is also
   * handed to the superclass.
   */
  private Set<T> _actual;

  public SetAssertionHelper(Set<T> actual) {
    this("set", actual);
  }
  
  public SetAssertionHelper(String description, Set<T> actual) {
    super(description, actual);
    _actual = actual;
  }

  /**
   * @see com.elnovio.testharness.assertion.CollectionAssertionHelper#isEqualTo(java.util.Collection)
   */
  @Override
  public void isEqualTo(Collection<? extends T> expectedCollection) {
    // Copying into a HashSet drops duplicates and order, so an expected [a, a, b] matches an
    // actual set {a, b}.
    Set<T> expectedSet = new HashSet<T>(expectedCollection);
    is(expectedSet);
  }

  /**
   * Compares ignoring order.
   */
  @SuppressWarnings("unchecked")
  public void is(Set<T> expected) {
    SetDiff<T> diff = compare(expected, _actual);
    if (!diff.isEmpty()) {
      StringBuffer message = new StringBuffer("Set ").append(getDescription()).append(" ");
      
      if (!diff.getMissing().isEmpty()) {
        message.append("is missing <");
        describe(message, diff.getMissing()).append("> ");        
      }
      
      if (!diff.getExtra().isEmpty()) {
        message.append(" has extra <");
        describe(message, diff.getExtra()).append(">");
      }
      Assert.fail(message.toString());
    }
  }

  /**
   * Two passes: an expected element absent from actual is missing, and an actual element absent
   * from expected is extra. For example, expected {a, b} against actual {b, c} gives missing {a}
   * and extra {c}.
   */
  private SetDiff<T> compare(Set<T> expected, Set<T> actual) {
    SetDiff<T> diff = new SetDiff<T>();

    for (T i : expected) {
      if (!actual.contains(i)) {
        diff.addMissing(i);
      }
    }

    for (T i : actual) {
      if (!expected.contains(i)) {
        diff.addExtra(i);
      }
    }

    return diff;
  }
  
  private StringBuffer describe(StringBuffer message, Set<T> items) {
    if (items == null) {
      message.append("null");
    } else if (items.isEmpty()) {
      message.append("empty set");
    }
    else {
      message.append("\n");
      for (T i : items) {
        // Newlines inside an element's text become a literal backslash-n, so each element stays on
        // its own output line.
        message.append(String.valueOf(i).replaceAll("\n", "\\\\n")).append("\n");
      }
    }
    return message;
  }

  /**
   * Override to ignore order.
   */
  @SuppressWarnings("unchecked")
  @Override
  public SetAssertionHelper<T> is(T... expected) {
    is(new HashSet<T>(Arrays.asList(expected)));
    return this;
  }

  /**
   * Collects both sides of a set difference; the getters return read-only views.
   */
  private static class SetDiff<T> {
    private Set<T> _missing = new HashSet<T>();
    private Set<T> _extra = new HashSet<T>();

    public void addMissing(T i) {
      _missing.add(i);
    }

    public void addExtra(T i) {
      _extra.add(i);
    }

    public boolean isEmpty() {
      return _missing.isEmpty() && _extra.isEmpty();
    }

    public Set<T> getMissing() {
      return Collections.unmodifiableSet(_missing);
    }

    public Set<T> getExtra() {
      return Collections.unmodifiableSet(_extra);
    }
  }
}
