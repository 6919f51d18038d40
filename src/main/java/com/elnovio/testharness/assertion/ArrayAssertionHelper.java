/*
 * Lets array or varargs values reuse list assertions through an Arrays.asList view backed by the
 * array.
 */
package com.elnovio.testharness.assertion;

import java.util.Arrays;

public class ArrayAssertionHelper<T> extends ListAssertionHelper<T>{

  public ArrayAssertionHelper(T... array) {
    super(Arrays.asList(array));
  }
}
