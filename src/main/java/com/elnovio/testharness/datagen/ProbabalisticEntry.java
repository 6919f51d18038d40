/*
 * Pairs a selector with a percentage from 0 to 100 inclusive; the constructor rejects values
 * outside that range, such as -1 or 101, with IllegalArgumentException.
 */
package com.elnovio.testharness.datagen;

public class ProbabalisticEntry {
  int _probability;
  EntityPropertyInfoSelector _selector;

  public ProbabalisticEntry(int probability, EntityPropertyInfoSelector selector) {
    if (probability < 0 || probability > 100) {
      throw new IllegalArgumentException("probability must be between 0 and 100");
    }
    _probability = probability;
    _selector = selector;
  }

  public int getProbability() {
    return _probability;
  }

  public EntityPropertyInfoSelector getSelector() {
    return _selector;
  }

  @Override
  public String toString() {
    // Wraps the selector's own toString in a tag showing the percentage, for example
    // probability="25%".
    return "<ProbabalisticEntry probability=\"" + _probability + "%\">\n" + _selector + "\n<ProbabalisticEntry/>";
  }
}
