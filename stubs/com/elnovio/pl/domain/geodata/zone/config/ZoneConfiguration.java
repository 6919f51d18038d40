// Stand-in for the platform's configuration of geographic zones.
package com.elnovio.pl.domain.geodata.zone.config;

public interface ZoneConfiguration {
}
