// Stand-in for the platform's callback run after a parameter changed.
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

public interface PostParameterSetCallback {
  void afterSet(ParameterKey key, Object oldValue, Object newValue);
}
