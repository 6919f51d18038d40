// Stand-in for the platform's service token: who the current work is done for.
package com.elnovio.pl.system.service.context;

import gw.pl.persistence.core.Key;

public class ServiceToken {
  private Key _userId;

  public ServiceToken(Key userId) {
    _userId = userId;
  }

  /** A token whose user is set afterwards (setUserID). */
  protected ServiceToken() {
  }

  protected void setUserID(Key userId) {
    _userId = userId;
  }

  public Key getUserID() {
    return _userId;
  }

  @Override
  public String toString() {
    return "ServiceToken[" + _userId + "]";
  }
}
