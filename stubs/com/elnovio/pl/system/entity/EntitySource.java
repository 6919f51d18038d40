// Stand-in for the platform's source of persisted entities.
package com.elnovio.pl.system.entity;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface EntitySource {
  KeyableBean loadBean(Key id);

  List loadBeans(Collection ids);

  /** The keys of the elements of the entity's array. */
  Set<Key> loadArrayIds(Key id, IArrayPropertyInfo arrayInfo);

  Set<Key> loadEffDatedArrayIds(EffDatedKey key, IArrayPropertyInfo arrayInfo);

  Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, IArrayPropertyInfo arrayInfo);

  Set<Key> loadEffDatedIds(EffDatedKey key);

  Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys);
}
