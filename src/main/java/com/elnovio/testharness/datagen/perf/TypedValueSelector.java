/*
 * Returns a selected value with its element type kept.
 */
package com.elnovio.testharness.datagen.perf;

public interface TypedValueSelector<T> {
  T getTypedValue();
}
