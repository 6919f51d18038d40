package com.elnovio.testharness.datagen;

import gw.pl.util.ArgCheck;

/**
 * Generates a sequence of integers starting at some minimum and running through a maximum. When that maximum is
 * hit, the value is reset to the minimum and the sequence continues.
 */
public class SequencedIntGenerator {
  private int _current;
  private final int _min;
  private final int _max;

  public SequencedIntGenerator(final int min, final int max) {
    // max may equal min, which gives a constant sequence.
    ArgCheck.greaterThanOrEqual(max, min, "max");
    _min = min;
    _max = max;
    _current = _min;
  }

  public int nextInt() {
    // Post-increment returns the current value, then wraps after max, e.g. min 1 and max 3 give
    // 1,2,3,1,2.
    final int next = _current++;
    if (_current > _max) {
      _current = _min;
    }
    return next;
  }
}
