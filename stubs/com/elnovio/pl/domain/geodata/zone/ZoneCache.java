// Stand-in for the platform's cache of zones.
package com.elnovio.pl.domain.geodata.zone;

public interface ZoneCache {
  void flushCachesForTest();
}
