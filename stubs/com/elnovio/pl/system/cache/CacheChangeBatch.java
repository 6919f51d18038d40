// Stand-in for the platform's batch of cache changes of a commit that other cluster members evict.
package com.elnovio.pl.system.cache;

import com.elnovio.pl.system.cache2.CacheChange;

import gw.entity.IEntityType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheChangeBatch implements Serializable {
  private final List<CacheChange> _updated = new ArrayList<CacheChange>();
  private final List<CacheChange> _inserted = new ArrayList<CacheChange>();
  private final List<CacheChange> _removed = new ArrayList<CacheChange>();

  public void addUpdated(CacheChange change) {
    _updated.add(change);
  }

  public void addInserted(CacheChange change) {
    _inserted.add(change);
  }

  public void addRemoved(CacheChange change) {
    _removed.add(change);
  }

  public CacheChange[] getUpdatedOfBeanClass(IEntityType type) {
    return ofType(_updated, type);
  }

  public CacheChange[] getInsertedOfBeanClass(IEntityType type) {
    return ofType(_inserted, type);
  }

  public CacheChange[] getRemovedOfBeanClass(IEntityType type) {
    return ofType(_removed, type);
  }

  private static CacheChange[] ofType(List<CacheChange> changes, IEntityType type) {
    List<CacheChange> result = new ArrayList<CacheChange>();
    for (CacheChange change : changes) {
      if (type != null && type.equals(change.getKey().getType())) {
        result.add(change);
      }
    }
    return result.toArray(new CacheChange[0]);
  }
}
