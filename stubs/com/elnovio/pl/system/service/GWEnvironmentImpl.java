// Stand-in for the platform's environment from the system properties gw.env and gw.serverid (this host's name by
// default); the stand-in configures no server roles, so a server has all (none) of them.
package com.elnovio.pl.system.service;

import com.elnovio.commons.system.HostName;

import java.util.Collections;
import java.util.Set;

public class GWEnvironmentImpl implements GWEnvironmentInternal {
  public String getEnv() {
    return System.getProperty("gw.env");
  }

  public String getServerId() {
    return System.getProperty("gw.serverid", HostName.getLocalHostname());
  }

  public String getShardId() {
    return null;
  }

  public Set<String> getAllRoles() {
    return Collections.emptySet();
  }

  public Set<String> getServerRoles() {
    return getAllRoles();
  }

  public void initializeServerIdNoRolesSysProperty() {
  }
}
