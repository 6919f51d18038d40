// Stand-in for the platform's configuration of geographic zones: the stand-in metadata configures none.
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.system.dependency.PLDependencies;

public class ZoneConfigurationImpl implements ZoneConfiguration {
  public static void init() {
    PLDependencies.setZoneConfiguration(new ZoneConfigurationImpl());
  }
}
