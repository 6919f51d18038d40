package com.elnovio.testharness.datagen;

import gw.entity.TypeKey;

/**
 * Represents the percent information for a TypeKeyPercentDistribution.
 */
public class TypeKeyPercentDistributionElement {

  /**
   * Constructor that takes a TypeKey and the percent for that
   * typekey.
   * @param typeKey The typekey to be distributed
   * @param percent The percent of distributed 'particles'
   */
  public TypeKeyPercentDistributionElement(final TypeKey typeKey, final int percent) {
    // The percent is stored unchecked, so values outside 0..100 are kept as given.
    _typeKey = typeKey;
    _percent = percent;
  }

  /**
   * @return the typekey that this element describes.
   */
  public TypeKey getTypeKey() {
    return _typeKey;
  }

  /**
   * @return the percent of particles to be assigned the typekey.
   */
  public int getPercent() {
    return _percent;
  }

  /**
   * The values are fixed at construction; there are no setters.
   */
  private TypeKey _typeKey;
  private int _percent;
}
