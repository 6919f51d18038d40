// Stand-in for the platform's callback run before a parameter changes; it may refuse the value.
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

public interface PreParameterSetCallback {
  void beforeSet(ParameterKey key, Object newValue) throws IllegalArgumentException;
}
