package com.elnovio.testharness.datagen;

import gw.entity.TypeKey;

/**
 * Represents the count information for a TypeKeyCountDistribution.
 */
public class TypeKeyCountDistributionElement {

  /**
   * Constructor that takes a TypeKey and the count for that
   * typekey.
   * @param typeKey The typekey to be distributed
   * @param count The count of distributed 'particles'
   */
  public TypeKeyCountDistributionElement(final TypeKey typeKey, final int count) {
    // The count is stored as given, with no range check.
    _typeKey = typeKey;
    _count = count;
  }

  /**
   * @return the typekey that this element describes.
   */
  public TypeKey getTypeKey() {
    return _typeKey;
  }

  /**
   * @return the count of particles to be assigned the typekey.
   */
  public int getCount() {
    return _count;
  }

  /**
   * The values are fixed at construction; there are no setters.
   */
  private TypeKey _typeKey;
  private int _count;
}
