// Stand-in for the platform's zone configuration (zone-config.xml): the zones of each country.
package com.elnovio.pl.domain.geodata.zone.config;

import gw.xml.parser2.BaseAbstractNode;

import java.util.HashSet;
import java.util.Set;

public class ZoneConfig extends BaseAbstractNode {
  /** Fails unless each Zones names its country and each of its zones has a code of its own. */
  public void validate() {
    for (Object child : getChildren()) {
      if (child instanceof Zones) {
        Zones zones = (Zones) child;
        if (zones.getCountryCode() == null) {
          throw new IllegalStateException("Zones without a country code");
        }
        Set<String> codes = new HashSet<String>();
        for (Object zone : zones.getChildren()) {
          if (zone instanceof Zone && !codes.add(String.valueOf(((Zone) zone).getCode()))) {
            throw new IllegalStateException("Zone " + ((Zone) zone).getCode() + " is defined twice for " + zones.getCountryCode());
          }
          if (zone instanceof Zone && ((Zone) zone).getCode() == null) {
            throw new IllegalStateException("Zone without a code for " + zones.getCountryCode());
          }
        }
      }
    }
  }
}
