// Stand-in for the platform's configuration of geographic zones: the zone configuration it was given (the stand-in
// metadata configures none).
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.system.dependency.PLDependencies;

public class ZoneConfigurationImpl implements ZoneConfiguration {
  private ZoneConfig _config;
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setZoneConfiguration(new ZoneConfigurationImpl());
  }

  public ZoneConfig getConfig() {
    return _config;
  }

  protected void setConfig(ZoneConfig config) {
    _config = config;
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }

  public java.util.Collection<typekey.Country> getAllCountriesThatHaveZonesDefined() {
    java.util.Set<typekey.Country> countries = new java.util.LinkedHashSet<typekey.Country>();
    if (_config != null) {
      for (Object child : _config.getChildren()) {
        if (child instanceof Zones) {
          countries.add(typekey.Country.getTypeKey(((Zones) child).getCountryCode()));
        }
      }
    }
    return countries;
  }

  public com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition getCountryZonesDefinition(typekey.Country country) {
    if (_config != null) {
      for (Object child : _config.getChildren()) {
        if (child instanceof Zones && country.getCode().equals(((Zones) child).getCountryCode())) {
          return new com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition((Zones) child);
        }
      }
    }
    return null;
  }
}
