// Stand-in for the platform's set of entities a commit inserted, updated and removed.
package com.elnovio.pl.system.bundle;

import entity.KeyableBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChangedBeans {
  private final List<KeyableBean> _inserted = new ArrayList<KeyableBean>();
  private final List<KeyableBean> _updated = new ArrayList<KeyableBean>();
  private final List<KeyableBean> _removed = new ArrayList<KeyableBean>();

  public ChangedBeans() {
  }

  public ChangedBeans(Collection<KeyableBean> inserted, Collection<KeyableBean> updated, Collection<KeyableBean> removed) {
    _inserted.addAll(inserted);
    _updated.addAll(updated);
    _removed.addAll(removed);
  }

  public Collection<KeyableBean> getInsertedBeans() {
    return _inserted;
  }

  public Collection<KeyableBean> getUpdatedBeans() {
    return _updated;
  }

  public Collection<KeyableBean> getRemovedBeans() {
    return _removed;
  }

  /** Adds the other commit's changes to these. */
  public void merge(ChangedBeans other) {
    _inserted.addAll(other._inserted);
    _updated.addAll(other._updated);
    _removed.addAll(other._removed);
  }

  @Override
  public String toString() {
    return "inserted " + _inserted + ", updated " + _updated + ", removed " + _removed;
  }
}
