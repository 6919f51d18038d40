// Stand-in for the platform's per-request dependencies: the service token and the current user.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;
import gw.pl.persistence.core.Key;

public interface CommonDependencies {
  ServiceToken getServiceToken();

  void setServiceToken(ServiceToken token);

  User getCurrentUser();

  com.elnovio.pl.system.entity.EntitySource getEntitySource();

  /** The time the current transaction counts as committed at. */
  java.util.Date getTimestamp();

  void setTimestamp(java.util.Date timestamp);

  default Key getCurrentUserID() {
    User user = getCurrentUser();
    return user == null ? null : user.getID();
  }
}
