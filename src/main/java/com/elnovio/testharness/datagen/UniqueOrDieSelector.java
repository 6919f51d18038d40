package com.elnovio.testharness.datagen;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper for an internal or external EntityPropertyInfoSelector object that preserves the values it returns and ensures
 * that none of those returned values are returned twice. If too many tries (set at 100) are used, an IllegalStateException
 * is thrown.
 */
public class UniqueOrDieSelector implements EntityPropertyInfoSelector {
  public UniqueOrDieSelector(final EntityPropertyInfoSelector selector) {
    _selector = selector;
    // This set only grows; reuse a fresh wrapper to start uniqueness over.
    _seenValues = new HashSet();
  }

  public Object getValue(final Bean bean, final IEntityPropertyInfo entityPropertyInfo) throws IllegalStateException {
    Object retVal = null;
    // Gives up after 100 draws in a row that were all already seen, e.g. once a small value pool
    // is used up.
    for (int cntr = 0; cntr < MAX_TRIES; cntr++) {
      retVal = _selector.getValue(bean, entityPropertyInfo);
      // Every value returned is remembered for the life of this selector, including null once.
      boolean didNotExist = _seenValues.add(retVal);
      if (didNotExist) {
        return retVal;
      }
    }
    throw new IllegalStateException("Could not get unique value after " + MAX_TRIES + " attempts");
  }

  private EntityPropertyInfoSelector _selector;
  private Set _seenValues;
  private static final int MAX_TRIES = 100;
}
