// Stand-in for the platform's callback that fills an entity's internal fields before a write: the create stamps of
// new editable entities and the version of versionable ones.
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Editable;
import entity.KeyableBean;
import entity.Versionable;

import gw.pl.persistence.core.Key;

import java.util.Date;

public abstract class InternalFieldsCallback {
  public abstract Date getTransactionTime();

  public abstract Key getTransactionUserId();

  public void execute(EntityBundleImpl bundle) {
    for (KeyableBean bean : bundle.getInsertedBeans()) {
      if (bean instanceof Editable) {
        setCreateFields((Editable) bean);
      }
      if (bean instanceof Versionable && ((Versionable) bean).getBeanVersion() == null) {
        InternalMethods.asVersionableInternal((Versionable) bean).setBeanVersion(0);
      }
    }
    for (KeyableBean bean : bundle.getUpdatedBeans()) {
      if (bean instanceof Versionable) {
        Integer version = ((Versionable) bean).getBeanVersion();
        InternalMethods.asVersionableInternal((Versionable) bean).setBeanVersion(version == null ? 0 : version + 1);
      }
    }
  }

  protected void setCreateFields(Editable bean) {
    if (bean.getCreateTime() == null) {
      InternalMethods.asEditableInternal(bean).setCreateTime(getTransactionTime());
    }
    if (InternalMethods.asEditableInternal(bean).getCreateUserID() == null) {
      InternalMethods.asEditableInternal(bean).setCreateUserID(getTransactionUserId());
    }
  }
}
