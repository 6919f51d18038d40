// Stand-in for the platform's internal-fields callback of database commits: the time of the system clock and the
// current user.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.bundle.InternalFieldsCallback;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.persistence.core.Key;

import java.util.Date;

public class DBInternalFieldsCallback extends InternalFieldsCallback {
  public DBInternalFieldsCallback(boolean forUpgrade) {
  }

  public Date getTransactionTime() {
    return PLDependencies.getSystemClock() == null ? new Date() : PLDependencies.getSystemClock().getDateTime();
  }

  public Key getTransactionUserId() {
    return PLDependencies.getCommonDependencies() == null ? null : PLDependencies.getCommonDependencies().getCurrentUserID();
  }
}
