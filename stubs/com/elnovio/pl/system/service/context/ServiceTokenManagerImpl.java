// Stand-in for the platform's manager of service tokens: it hands out a token for a user's key.
package com.elnovio.pl.system.service.context;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.persistence.core.Key;

public class ServiceTokenManagerImpl implements ServiceTokenManager {
  public static void init() {
    PLDependencies.setServiceTokenManager(new ServiceTokenManagerImpl());
  }

  public ServiceToken createAuthenticatedToken(Key userId) {
    if (userId == null) {
      throw new IllegalArgumentException("No user to authenticate");
    }
    return new ServiceToken(userId);
  }
}
