// Stand-in for the platform's configuration of geographic zones, started and stopped with the server.
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.system.dependency.Startable;

public interface ZoneConfiguration extends Startable {
  /** The countries the configuration defines zones for. */
  java.util.Collection<typekey.Country> getAllCountriesThatHaveZonesDefined();

  /** The zone definition of the country, or null when the configuration defines no zones for it. */
  com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition getCountryZonesDefinition(typekey.Country country);
}
