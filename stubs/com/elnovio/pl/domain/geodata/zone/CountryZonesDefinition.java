// Stand-in for the platform's zone definition of one country, read from the Zones of the zone configuration.
package com.elnovio.pl.domain.geodata.zone;

import com.elnovio.pl.domain.geodata.zone.config.Zone;
import com.elnovio.pl.domain.geodata.zone.config.Zones;

import typekey.ZoneType;

public class CountryZonesDefinition {
  private final Zones _zones;

  public CountryZonesDefinition(Zones zones) {
    _zones = zones;
  }

  /** The type of the zone that organizations administer (the zone marked as org zone), or null. */
  public ZoneType getOrgZoneType() {
    for (Object child : _zones.getChildren()) {
      if (child instanceof Zone && ((Zone) child).isOrgZone()) {
        return ZoneType.getTypeKey(((Zone) child).getCode());
      }
    }
    return null;
  }
}
