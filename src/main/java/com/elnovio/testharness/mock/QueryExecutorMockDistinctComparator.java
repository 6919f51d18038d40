/*
 * Orders query result rows so that duplicate rows can be found. A row is either a Bean, which is
 * compared through its own compareTo, or an Object[] of column values, which is compared column by
 * column until one column differs. compareObjects holds the rule for single values and is public
 * static so it can be reused.
 */
package com.elnovio.testharness.mock;

import org.apache.commons.collections.ComparatorUtils;
import gw.pl.persistence.core.Bean;

import java.util.Comparator;

/**
 * This class is used to compare query results for distinct columns.
 */
public class QueryExecutorMockDistinctComparator
  implements Comparator{
  @Override
  public int compare(Object o1, Object o2) {
    return compareStatic(o1, o2);
  }

  /**
   * Both arguments must be the same kind of row. If o1 is a Bean, o2 is cast to Bean; otherwise
   * both are cast to Object[], and a mismatch raises ClassCastException.
   */
  public static int compareStatic(Object o1, Object o2) {
    if (o1 instanceof Bean){
      return compareWithBeans((Bean) o1, (Bean)o2);
    }
    else{
      // the thing to compare is the array of columns
      return compareWithColumns((Object[])o1, (Object[])o2);
    }
  }

  private static int compareWithBeans(Bean b1, Bean b2) {
    return b1.compareTo(b2);
  }

  /**
   * Compares in lexicographic order: {1, "a"} against {1, "b"} gives 0 at index 0, then the string
   * comparison at index 1 decides. The loop runs over b1's length, so b2 must be at least as long,
   * and two empty arrays compare equal.
   */
  private static int compareWithColumns(Object [] b1, Object [] b2) {
    int compareValue = 0;

    for (int i = 0; i < b1.length; i ++) {
      Object v1 = b1[i];
      Object v2 = b2[i];
      compareValue = compareObjects(v1, v2);
      if (compareValue != 0){
        // they are different so they are not equal
        break;
      }
    }
    return compareValue;
  }

  /**
   * A null sorts before any non-null value, and two nulls are equal. Otherwise v1 must be
   * Comparable, or IllegalArgumentException is thrown.
   */
  public static int compareObjects(Object v1, Object v2) {
    int compareValue = 0;
    if (v1 == null){
      if (v2 != null){
        compareValue = -1;
      }
    }
    else if (v2 == null){
      compareValue = 1;
    }
    else if (v1 instanceof Comparable){
      compareValue = ((Comparable)v1).compareTo(v2);
    }
    else if (v1 instanceof Boolean){
      compareValue = ComparatorUtils.booleanComparator(true).compare(v1, v2);
    }
    else{
      throw new IllegalArgumentException("Bean value cannot be compared.  Don't know about the class " + v1.getClass());
    }
    return compareValue;
  }
}
