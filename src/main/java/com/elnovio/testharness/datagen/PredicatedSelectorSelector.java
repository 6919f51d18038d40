/*
 * Sends each request on to another selector chosen by key: the Predicate turns the property info
 * into a key, the map gives the EntityPropertyInfoSelector for that key, and that selector's value
 * is returned. If nothing is mapped to the key, the result is null. Because the entries are
 * themselves selectors, these can be nested, for example with a PredicatedListSelector as an
 * entry.
 */
package com.elnovio.testharness.datagen;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.HashMap;
import java.util.Map;

public class PredicatedSelectorSelector implements EntityPropertyInfoSelector {
  private Predicate _predicate;
  private Map _predicateToSelector = new HashMap();

  public PredicatedSelectorSelector(Predicate predicate, Map predicateToList) {
    _predicate = predicate;
    _predicateToSelector = predicateToList;
  }

  @Override
  public Object getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
    Object retVal = null;
    Object key = _predicate.predicate(entityPropertyInfo);
    EntityPropertyInfoSelector selector = (EntityPropertyInfoSelector)_predicateToSelector.get(key);
    if (selector != null) {
      retVal = selector.getValue(bean, entityPropertyInfo);
    }
    return retVal;
  }

  public interface Predicate {
    Object predicate(IEntityPropertyInfo entityPropertyInfo);
  }
}
