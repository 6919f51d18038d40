/*
 * Picks a typekey from a typelist after removing the given keys, and hands each pick to one
 * TypeListSelector built in the constructor. The random source defaults to the global one.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * Selects a typekey excluding the values passed in to the constructor.
 * </p>
 */

public class ExcludedTypeListSelector implements EntityPropertyInfoSelector {

  private TypeListSelector _selector;

  public ExcludedTypeListSelector(ITypeList tkList, TypeKey... typeKeys) {
    this(GlobalRandomSource.GW_RANDOM, tkList, typeKeys);
  }

  public ExcludedTypeListSelector(Random random, ITypeList tkList, TypeKey... typeKeys) {
    // The typelist's keys are copied before removeAll, which drops every occurrence of each
    // excluded key and ignores keys not in the list; only an unmodifiable view reaches the
    // selector.
    List keys = new ArrayList(tkList.getTypeKeys());
    keys.removeAll(Arrays.asList(typeKeys));
    _selector = new TypeListSelector(Collections.unmodifiableList(keys), random);
  }

  @Override
  public Object getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
    return _selector.getValue(bean, entityPropertyInfo);
  }
}
