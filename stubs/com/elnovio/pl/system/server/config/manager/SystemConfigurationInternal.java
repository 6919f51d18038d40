// Stand-in for the platform's full system configuration interface: parameters, database, velocity, table groups.
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.server.config.Mimetypemapping;
import com.elnovio.pl.system.server.config.Tablegroup;
import com.elnovio.pl.system.server.config.VelocityParam;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

import gw.api.system.ParameterKey;

import java.util.Collection;
import java.util.List;

public interface SystemConfigurationInternal extends SystemConfiguration {
  <T> T getParameterValue(ParameterKey<T> key);

  void setParameterValue(ParameterKey key, Object value) throws IllegalArgumentException;

  void setParameter(String key, Object value);

  Collection<ParameterKey> getParameterDefinitions();

  Collection<ParameterKey> getUnfilteredParameterDefinitions();

  String getFilteredShardId();

  DatabaseXMLNode getDatabase();

  Integer getSessionTimeoutSecs();

  VelocityParam[] getVelocityParam();

  Mimetypemapping getMimeTypeMapping();

  List<Tablegroup> getTablegroups();

  void registerPostCallback(ParameterKey key, PostParameterSetCallback callback);

  void registerPreCallback(ParameterKey key, PreParameterSetCallback callback);

  void unregisterPreCallback(ParameterKey key, PreParameterSetCallback callback);

  void unregisterPostCallback(ParameterKey key, PostParameterSetCallback callback);
}
