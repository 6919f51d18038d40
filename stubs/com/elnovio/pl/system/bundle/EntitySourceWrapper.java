// Stand-in for the platform's entity source that hands every request to another source: by default the
// database's (DatabaseDependencies.getEntitySource()).
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.entity.EntitySource;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EntitySourceWrapper implements EntitySource {
  protected EntitySource getEntitySource() {
    return DatabaseDependencies.getEntitySource();
  }

  public KeyableBean loadBean(Key id) {
    return getEntitySource().loadBean(id);
  }

  public List loadBeans(Collection ids) {
    return getEntitySource().loadBeans(ids);
  }

  public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo arrayInfo) {
    return getEntitySource().loadArrayIds(id, arrayInfo);
  }

  public Set<Key> loadEffDatedArrayIds(EffDatedKey key, IArrayPropertyInfo arrayInfo) {
    return getEntitySource().loadEffDatedArrayIds(key, arrayInfo);
  }

  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, IArrayPropertyInfo arrayInfo) {
    return getEntitySource().loadEffDatedArrayIds(parentKeys, arrayInfo);
  }

  public Set<Key> loadEffDatedIds(EffDatedKey key) {
    return getEntitySource().loadEffDatedIds(key);
  }

  public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys) {
    return getEntitySource().loadEffDatedIds(keys);
  }
}
