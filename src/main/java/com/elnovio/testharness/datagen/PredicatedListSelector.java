/*
 * Picks a property value at random from a list chosen by key: the Predicate maps the property info
 * to a key, the key selects a list from the map, and the Random picks one element uniformly. When
 * no list is mapped to the key, the result is null.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PredicatedListSelector implements EntityPropertyInfoSelector {
  private Random _randomizer;
  private Predicate _predicate;
  private Map _predicateToList = new HashMap();

  public PredicatedListSelector(Predicate predicate, Map predicateToList) {
    // Uses GlobalRandomSource.GW_RANDOM when no Random is supplied.
    this(predicate, predicateToList, GlobalRandomSource.GW_RANDOM);
  }

  public PredicatedListSelector(Predicate predicate, Map predicateToList, Random random) {
    _randomizer = random;
    _predicate = predicate;
    _predicateToList = predicateToList;
  }

  @Override
  public Object getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
    Object retVal = null;

    Object key = _predicate.predicate(entityPropertyInfo);
    List pList = (List)_predicateToList.get(key);
    if (pList != null) {
      // nextInt(size) throws IllegalArgumentException for an empty list; for a list of three, the
      // index is 0, 1 or 2.
      int index = _randomizer.nextInt(pList.size());
      retVal = pList.get(index);
    }
    return retVal;
  }

  public interface Predicate {
    Object predicate(IEntityPropertyInfo entityPropertyInfo);
  }
}
