package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for BCP Datagen. This class is an IN-MEMORY DAO for storing max Ids for all types for all entities
 * for the current BaseSeed gen execution
 */
public class PerfDatagenMaxIdStore {

  private Map<IEntityType, Long> _typeToIdMap;
  private static PerfDatagenMaxIdStore _INSTANCE = new PerfDatagenMaxIdStore();
  /**
   * Cached copy of all IEntityTypes stored by this class; reset whenever a bundle with beans is processed.
   */
  private Set<IEntityType> _allStoredTypesCache = null;

  public synchronized static PerfDatagenMaxIdStore instance() {
    return _INSTANCE;
  }

  private PerfDatagenMaxIdStore() {
    _typeToIdMap = new HashMap<IEntityType, Long>();
  }

  public synchronized void processBeansInBundle(Bundle bundle) {
    Collection<KeyableBean> beansInBundle = InternalMethods.asBundleInternal(bundle).getBeansInBundle();

    boolean idStoreChanged = false;
    for (KeyableBean bean : beansInBundle) {
      assert !bean.isNew() : "The bundle passed to PerfDatagenMaxIdStore.processBeansInBundle() must only contain " +
          "already committed beans";

      IEntityType beanType = bean.getIntrinsicType();
      long beanId = bean.getID().getValue();

      Long currentlyStoredMaxId = _typeToIdMap.get(beanType);
      // Keeps the largest id seen per type: after ids 7 then 3 for one type, 7 stays stored.
      if (null == currentlyStoredMaxId || currentlyStoredMaxId.longValue() < beanId) // update the max id for type if either was no id saved for that type before or the new beanid is a new max id for that type
      {
        _typeToIdMap.put(beanType, beanId);
      }
      // Set for every bean, even when no max changed, so any non-empty bundle drops the cached
      // type set; an empty bundle keeps it.
      idStoreChanged = true;
    }

    if (idStoreChanged) {
      _allStoredTypesCache = null;
    }
  }

  public synchronized Set<IEntityType> getStoredTypes() {
    if (null == _allStoredTypesCache) {
      // The same Set instance is handed out until the next non-empty bundle, so callers share it
      // and see no later additions.
      _allStoredTypesCache = new HashSet<IEntityType>(_typeToIdMap.keySet());
    }
    return _allStoredTypesCache;
  }


  /**
   * Not synchronized, unlike the other readers; returns null for a type never processed.
   */
  public Long getMaxIdForType(IEntityType type) {
    return _typeToIdMap.get(type);
  }


  /**
   * Starts from 0, so an empty store or one holding only non-positive ids gives 0 rather than
   * null.
   */
  public Long getMaxIdAcrossTypes() {
    Long max = 0L;
    for (Long idValue : _typeToIdMap.values()) {
      if (idValue.compareTo(max) > 0) {
        max = idValue;
      }
    }

    return max;
  }

  public synchronized boolean containsType(IEntityType type) {
    return _typeToIdMap.containsKey(type);
  }
}
