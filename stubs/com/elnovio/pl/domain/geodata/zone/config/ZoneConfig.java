// Stand-in for the platform's zone configuration read from the zone configuration file.
package com.elnovio.pl.domain.geodata.zone.config;

public interface ZoneConfig {
}
