// Stand-in for the platform's factory of the lock managers of sessions: the stand-in server only keeps the one in use.
package com.elnovio.pl.system.transaction;

public class SessionLockManagerFactory {
  private static SessionLockManagerFactory _instance;

  public static void init() {
    _instance = new SessionLockManagerFactory();
  }

  public static SessionLockManagerFactory getInstance() {
    return _instance;
  }
}
