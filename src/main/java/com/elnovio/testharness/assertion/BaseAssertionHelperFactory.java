/*
 * Turns a value under test into the matching assertion helper, each method only wrapping or
 * converting its argument. Ordered sources (LinkedHashSet, SortedSet, arrays and iterators) become
 * lists in their existing order for ListAssertionHelper. Varargs and general collections are
 * copied into a HashSet for SetAssertionHelper, which drops order and duplicates.
 */
package com.elnovio.testharness.assertion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class BaseAssertionHelperFactory {
  /**
   * creates an assertion helper which encapsulates all the assertions related
   * to an arbitrary collection.
   * <p>For ordered collections create a {{@link ListAssertionHelper} using {@link #list}</p>
   */
  public <T> CollectionAssertionHelper<T> collection(Collection<T> collection) {
    return new CollectionAssertionHelper<T>(collection);
  }

  /**
   * creates an assertion helper which encapsulates all the assertions related
   * to an ordered list collection.
   */
  public <T> ListAssertionHelper<T> list(List<T> list) {
    return new ListAssertionHelper<T>(list);
  }

  /**
   * see {@link #list(List)}
   */
  public <T> ListAssertionHelper<T> list(LinkedHashSet<T> set) {
    // Copying into an ArrayList keeps the set's insertion order, so order-sensitive list
    // assertions can apply.
    return new ListAssertionHelper<T>(new ArrayList<T>(set));
  }

  /**
   * see {@link #list(List)}
   */
  public <T> ListAssertionHelper<T> list(SortedSet<T> set) {
    // The copy follows the set's iteration order, which is its sort order.
    return new ListAssertionHelper<T>(new ArrayList<T>(set));
  }

  /**
   * see {@link #list(List)}
   */
  public <T> ListAssertionHelper<T> array(T[] array) {
    // A null array is passed on as a null list instead of failing in Arrays.asList; otherwise the
    // list is a view over the array itself.
    return new ListAssertionHelper<T>(array == null ? null : Arrays.asList(array));
  }

  public StringAssertionHelper string(String string) {
    return new StringAssertionHelper(string);
  }

  public <T> SetAssertionHelper<T> set(Set<T> set) {
    return new SetAssertionHelper<T>(set);
  }

  public <T> SetAssertionHelper<T> set(T... values) {
    // Duplicates collapse: set(1, 1, 2) gives a two-element set.
    return new SetAssertionHelper<T>(new HashSet<T>(Arrays.asList(values)));
  }

  /**
   * see {@link #set(java.util.Set)}
   */
  public <T> SetAssertionHelper<T> set(Collection<T> collection) {
    // A null collection is asserted as an empty set rather than as null.
    return collection == null ? set(Collections.<T>emptySet()) : set(new HashSet<T>(collection));
  }

  public PlainObjectAssertionHelper object(Object object) {
    return new PlainObjectAssertionHelper(object);
  }

  public ThreadingAssertionHelper thread() {
    return new ThreadingAssertionHelper();
  }

  public DateAssert date(Date date) {
    return new DateAssert(date);
  }

  public FileAssertionHelper file(File file) {
    return new FileAssertionHelper(file);
  }

  public ThrowableAssertionHelper exception(Throwable thrown) {
    return new ThrowableAssertionHelper(thrown);
  }

  public IntegerAssertionHelper integer(Integer integer) {
    return new IntegerAssertionHelper(integer);
  }

  /**
   * Drains the iterator into a list, so the iterator is exhausted afterwards and an endless
   * iterator never returns.
   */
  public <T> ListAssertionHelper<T> list(Iterator<T> iter) {
    List<T> list = new ArrayList<T>();
    while (iter.hasNext()) {
      list.add(iter.next());
    }
    return list(list);
  }

}
