// Stand-in for the platform's manager of service tokens.
package com.elnovio.pl.system.service.context;

import gw.pl.persistence.core.Key;

public interface ServiceTokenManager {
  ServiceToken createAuthenticatedToken(Key userId);

  void start();

  /** Forgets a token it handed out. */
  void removeToken(ServiceToken token);
}
