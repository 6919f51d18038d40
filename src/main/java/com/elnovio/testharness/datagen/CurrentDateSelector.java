package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.util.DateTimeUtil;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * {@link EntityPropertyInfoSelector} for setting the values of {@code gw.util.PLDateTimeUtil.DateOnly} based
 * entity properties
 */
public class CurrentDateSelector implements EntityPropertyInfoSelector
{
  public Object getValue( Bean bean, IEntityPropertyInfo entityPropertyInfo )
  {
    return  DateTimeUtil.getTodaysDate();
  }
}
