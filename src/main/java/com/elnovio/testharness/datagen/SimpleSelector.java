package com.elnovio.testharness.datagen;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Single value to return...
 */
public class SimpleSelector implements EntityPropertyInfoSelector {
  /**
   * These shared instances return the same Boolean object on every call.
   */
  public static final EntityPropertyInfoSelector TRUE_SELECTOR = new SimpleSelector(Boolean.TRUE);
  public static final EntityPropertyInfoSelector FALSE_SELECTOR = new SimpleSelector(Boolean.FALSE);

  /**
   * Constructor.
   *
   * @param selValue The value that this selector will always return. Will not be converted to a type property, if it needs to be, it must be done prior to instantiating.
   */
  public SimpleSelector(final Object selValue) {
    // The same object is returned on every call, so a mutable value is shared by every bean
    // populated with it.
    _retVal = selValue;
  }

  /**
   * {@inheritDoc}
   *
   * @returns The wrapped object on instantiation.
   */
  public Object getValue(final Bean bean, final IEntityPropertyInfo entityPropertyInfo) {
    return _retVal;
  }

  @Override
  public String toString() {
    return "<SimpleSelector value:" + _retVal + " />";
  }

  private Object _retVal;
}
