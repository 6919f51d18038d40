// Stand-in for the platform's system configuration.
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

public interface SystemConfiguration {
  void setLogErrors(boolean logErrors);

  void start() throws Exception;

  void stop() throws Exception;

  <T> void setParameterValue(gw.api.system.ParameterKey<T> key, T value);

  /** The database element of the configuration. */
  com.elnovio.pl.system.server.config.database.DatabaseXMLNode getDatabase();

  /** The parameter of that name, or null. */
  ParameterKey getParameterByName(String name);
}
