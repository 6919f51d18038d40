// Replacement for the platform's collection helpers.
package com.elnovio.commons.util;

import gw.util.Predicate;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {
  private CollectionUtil() {
  }

  /** A new list of the items the predicate accepts, in their order. */
  public static <T> List<T> selectList(List<? extends T> items, Predicate<? super T> predicate) {
    List<T> result = new ArrayList<T>();
    for (T item : items) {
      if (predicate.evaluate(item)) {
        result.add(item);
      }
    }
    return result;
  }
}
