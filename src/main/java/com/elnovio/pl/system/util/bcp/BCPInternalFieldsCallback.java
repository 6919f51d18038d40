package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.system.bundle.InternalFieldsCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Editable;

import gw.pl.persistence.core.Key;

import java.util.Date;

@Deprecated
class BCPInternalFieldsCallback extends InternalFieldsCallback {

  // Cache the transaction time so that it is the same from transaction to
  // transaction
  private Date _txTime = new Date();

  /**
   * Return the cached transaction time.
   */
  public Date getTransactionTime() {
    return _txTime;
  }

   /**
    * Returns the user associated with the current transaction.
    */
  public Key getTransactionUserId() {
    return PLDependencies.getCommonDependencies().getCurrentUserID();
  }

  /**
   * Sets the create time and create user of the bean to the cached
   * transaction time and the current user, if they are not already set.
   */
  protected void setCreateFields(Editable bean) {

      if (bean.getCreateTime() == null) {
        InternalMethods.asEditableInternal(bean).setCreateTime(getTransactionTime());
      }
      if (InternalMethods.asEditableInternal(bean).getCreateUserID() == null) {
        InternalMethods.asEditableInternal(bean).setCreateUserID(getTransactionUserId());
      }
  }
}
