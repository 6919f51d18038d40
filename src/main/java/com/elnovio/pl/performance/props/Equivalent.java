/*
 * Decides whether two values are structurally equal by walking them recursively. Identical
 * references match at once, a single null fails, and both values must have exactly the same
 * runtime class. Reference arrays, lists, maps and Pairs are compared element by element through
 * recursive calls. Primitive arrays use Arrays.equals, and any other value falls back to its own
 * equals.
 */
package com.elnovio.pl.performance.props;

import com.google.gdata.util.common.base.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deep compare of two objects
 */
public class Equivalent {
  public static boolean equivalent(Object e1, Object e2) {
    if (e1 == e2) return true;
    if (e1 == null || e2 == null) return false;
    // Because the class must match exactly, an ArrayList never matches a LinkedList, even when
    // both hold the same elements.
    if (e1.getClass() != e2.getClass()) return false;
    boolean eq = true;

    // This branch covers any reference array, such as String[], but not int[], which reaches the
    // Arrays.equals branches below.
    if (e1 instanceof Object[]) {
      Object[] o1 = (Object[]) e1, o2 = (Object[]) e2;
      if (o1.length != o2.length) return false;
      for (int i = 0; i < o1.length; i++) {
        if (!equivalent(o1[i], o2[i])) {
          return false;
        }
      }
    } else if (e1 instanceof List) {
      List o1 = (List) e1, o2 = (List) e2;
      if (o1.size() != o2.size()) return false;
      for (int i = 0; i < o1.size(); i++) {
        if (!equivalent(o1.get(i), o2.get(i))) {
          return false;
        }
      }
    } else if (e1 instanceof Map) {
      Map o1 = (Map) e1, o2 = (Map) e2;
      // Maps are compared by looking up each key of the first map in the second.
      if (o1.size() != o2.size()) return false;
      Set keys = o1.keySet();
      for (Object o : keys) {
        if (!equivalent(o1.get(o), o2.get(o))) {
          return false;
        }
      }
    } else if (e1 instanceof byte[]) {
      eq = Arrays.equals((byte[]) e1, (byte[]) e2);
    } else if (e1 instanceof short[]) {
      eq = Arrays.equals((short[]) e1, (short[]) e2);
    } else if (e1 instanceof int[]) {
      eq = Arrays.equals((int[]) e1, (int[]) e2);
    } else if (e1 instanceof long[]) {
      eq = Arrays.equals((long[]) e1, (long[]) e2);
    } else if (e1 instanceof char[]) {
      eq = Arrays.equals((char[]) e1, (char[]) e2);
    } else if (e1 instanceof float[]) {
      eq = Arrays.equals((float[]) e1, (float[]) e2);
    } else if (e1 instanceof double[]) {
      eq = Arrays.equals((double[]) e1, (double[]) e2);
    } else if (e1 instanceof boolean[]) {
      eq = Arrays.equals((boolean[]) e1, (boolean[]) e2);
    } else if (e1 instanceof Pair) {
      Pair p1 = (Pair) e1, p2 = (Pair) e2;
      eq = equivalent(p1.getFirst(), p2.getFirst()) && equivalent(p1.getSecond(), p2.getSecond());
    } else {
      // Leaf values such as strings or boxed numbers use their own equals; Integer 1 versus Long 1
      // already failed the class check.
      eq = e1.equals(e2);
    }
    return eq;
  }

}
