// Stand-in for the platform's environment with the setup the server does at start.
package com.elnovio.pl.system.service;

public interface GWEnvironmentInternal extends GWEnvironment {
  void initializeServerIdNoRolesSysProperty();
}
