// Stand-in for the platform's supplier helpers, handed on to Guava.
package com.elnovio.util;

import java.util.function.Supplier;

public class Suppliers {
  /** A supplier that asks the given one once and then keeps answering that value. */
  public static <T> Supplier<T> memoize(Supplier<T> supplier) {
    return com.google.common.base.Suppliers.memoize(supplier::get);
  }
}
