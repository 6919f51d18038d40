/*
 * Serves entity reads from an in-memory bundle. Plain bean and array loads go to the wrapped
 * bundle, while effective-dated lookups pass through to the bundle's backing entity source.
 * Instances come only from the static factory, which returns them typed as the EntitySource
 * interface.
 */
package com.elnovio.testharness.mock;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.bundle.ArrayDeltaKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.KeyUtil;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BundleEntitySource implements EntitySource {

  private EntityBundleImpl _bundle;

  private BundleEntitySource(EntityBundleImpl bundle) {
    _bundle = bundle;
  }

  @Override
  public KeyableBean loadBean(Key id) {
    return _bundle.loadBean(id);
  }

  @Override
  public List loadBeans(Collection ids) {
    return _bundle.loadBeans(ids);
  }

  public Collection refreshBeans(Collection beans) {
    return _bundle.refreshBeans(beans);
  }

  public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo arrayInfo) {
    // Wraps the single key in a one-element set and reuses the batch method, then picks out the
    // set stored for that key.
    return loadArrayIds(ImmutableSet.of(id), arrayInfo).get(id);
  }

  public Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo arrayInfo) {
    Map<Key, Set<Key>> result = Maps.newHashMap();
    for (Key id : ids) {
      // Each parent key is turned into an array delta key so the bundle returns the array's beans,
      // which KeyUtil reduces to their IDs.
      result.put(id, KeyUtil.getIds(_bundle.loadArray(arrayInfo, ArrayDeltaKey.createKey(id))));
    }

    return result;
  }

  @Override
  public Set<Key> loadEffDatedArrayIds(EffDatedKey parentKey, IArrayPropertyInfo arrayInfo) {
    // Effective-dated lookups skip the bundle and read straight from its backing source.
    return _bundle.getBackingEntitySource().loadEffDatedArrayIds(parentKey, arrayInfo);
  }

  @Override
  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys,
      IArrayPropertyInfo arrayInfo) {
    return _bundle.getBackingEntitySource().loadEffDatedArrayIds(parentKeys, arrayInfo);
  }

  @Override
  public Set<Key> loadEffDatedIds(EffDatedKey key) {
    return _bundle.getBackingEntitySource().loadEffDatedIds(key);
  }

  @Override
  public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys) {
    return _bundle.getBackingEntitySource().loadEffDatedIds(keys);
  }

  /**
   * The constructor is private, so this is the only way to create one.
   */
  public static EntitySource newBundleEntitySource(EntityBundleImpl bundle) {
    return new BundleEntitySource(bundle);
  }

}
