// Stand-in for the platform's manager of service tokens: it hands out a token for a user's key.
package com.elnovio.pl.system.service.context;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.persistence.core.Key;

public class ServiceTokenManagerImpl implements ServiceTokenManager {
  public static void init() {
    PLDependencies.setServiceTokenManager(new ServiceTokenManagerImpl());
  }

  private final java.util.Set<ServiceToken> _tokens = java.util.concurrent.ConcurrentHashMap.newKeySet();
  private volatile boolean _started;

  public ServiceToken createAuthenticatedToken(Key userId) {
    if (userId == null) {
      throw new IllegalArgumentException("No user to authenticate");
    }
    ServiceToken token = new ServiceToken(userId);
    _tokens.add(token);
    return token;
  }

  public void start() {
    _started = true;
  }

  public void removeToken(ServiceToken token) {
    _tokens.remove(token);
  }

  /** Whether the token was handed out and not removed. */
  public boolean isValid(ServiceToken token) {
    return _tokens.contains(token);
  }
}
