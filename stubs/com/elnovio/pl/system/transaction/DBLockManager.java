// Stand-in for the platform's manager of a session's database locks, taken through its locker.
package com.elnovio.pl.system.transaction;

public class DBLockManager {
  private final DBLocker _locker;

  public DBLockManager(DBLocker locker) {
    _locker = locker;
  }

  public DBLocker getLocker() {
    return _locker;
  }
}
