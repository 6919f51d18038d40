// Stand-in for the platform's comparison of column values in memory: numbers by value, keys and other comparable
// values by compareTo; a null value equals only null and is not ordered.
package com.elnovio.commons.system.database;

import com.elnovio.commons.util.Relop;

import java.math.BigDecimal;

public class ObjectValueComparator {
  public static boolean compareValues(Relop relop, Object left, Object right) {
    if (left == null || right == null) {
      return relop == Relop.EQ_RELOP && left == right;
    }
    return relop.accepts(compare(left, right));
  }

  /** Whether the value lies between the bounds, both included. */
  public static boolean compareBetweenValues(Object value, Object low, Object high) {
    return value != null && low != null && high != null && compare(value, low) >= 0 && compare(value, high) <= 0;
  }

  @SuppressWarnings("unchecked")
  private static int compare(Object left, Object right) {
    if (left instanceof Number && right instanceof Number) {
      return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
    }
    if (left instanceof Comparable && left.getClass().isInstance(right)) {
      return ((Comparable<Object>) left).compareTo(right);
    }
    return left.equals(right) ? 0 : String.valueOf(left).compareTo(String.valueOf(right));
  }
}
