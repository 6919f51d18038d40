// Stand-in for the platform's bundle writer: a commit fills the internal fields of the new and changed entities,
// gives the new ones their keys from the key generator and hands the changes to the changed-beans writer.
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import entity.KeyableBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BundleWriter {
  protected final ChangedBeansWriter _writer;
  private final KeyGenerator _keyGenerator;
  private final InternalFieldsCallback _internalFieldsCallback;

  protected BundleWriter(ChangedBeansWriter changedBeansWriter, KeyGenerator keyGenerator, InternalFieldsCallback internalFieldsCallback) {
    _writer = changedBeansWriter;
    _keyGenerator = keyGenerator;
    _internalFieldsCallback = internalFieldsCallback;
  }

  /** Writes the bundle's changes; on a failure the bundle is as it was before. */
  public ChangedBeans commitBundle(EntityBundleImpl bundle) {
    EntityBundleVersion version = bundle.pushVersion();
    try {
      prepareBundleForWritePreIDGeneration(bundle);
      Rekey[] newKeys = setIds(bundle, bundle.getInsertedBeans());
      prepareBundleForWritePostIDGeneration(bundle, newKeys);
      ChangedBeans changes = new ChangedBeans(filterNonPersistentBeans(bundle.getInsertedBeans()),
              bundle.getUpdatedBeans(), bundle.getRemovedBeans());
      _writer.writeChangedBeans(changes);
      bundle.commitAllVersions();
      return changes;
    } catch (RuntimeException e) {
      bundle.rollbackVersion(version);
      throw e;
    }
  }

  protected void prepareBundleForWritePreIDGeneration(EntityBundleImpl bundle) {
  }

  protected void prepareBundleForWritePostIDGeneration(EntityBundleImpl bundle, Rekey[] newKeys) {
    executeInternalFieldsCallbacks(bundle);
  }

  protected void executeInternalFieldsCallbacks(EntityBundleImpl bundle) {
    if (_internalFieldsCallback != null) {
      _internalFieldsCallback.execute(bundle);
    }
  }

  /** Gives each of the entities that has a temporary key the next key of its type. */
  protected Rekey[] setIds(EntityBundleImpl bundle, Collection<KeyableBean> beans) {
    List<Rekey> rekeys = new ArrayList<Rekey>();
    for (KeyableBean bean : beans) {
      if (bean.getID() == null || bean.getID().isTemporary()) {
        rekeys.add(new Rekey(bean.getID(), _keyGenerator.getNextID(bean.getIntrinsicType())));
      }
    }
    Rekey[] result = rekeys.toArray(new Rekey[0]);
    bundle.rekey(result);
    return result;
  }

  /** The entities whose type is stored. */
  protected Collection<KeyableBean> filterNonPersistentBeans(Collection<KeyableBean> beans) {
    List<KeyableBean> persistent = new ArrayList<KeyableBean>();
    for (KeyableBean bean : beans) {
      if (!(bean.getIntrinsicType() instanceof IEntityTypeInternal) || ((IEntityTypeInternal) bean.getIntrinsicType()).isPersistent()) {
        persistent.add(bean);
      }
    }
    return persistent;
  }
}
