// Stand-in for the platform's environment of this server: its env name, server id, shard and server roles.
package com.elnovio.pl.system.service;

import java.util.Set;

public interface GWEnvironment {
  String getEnv();

  String getServerId();

  String getShardId();

  Set<String> getAllRoles();

  Set<String> getServerRoles();
}
