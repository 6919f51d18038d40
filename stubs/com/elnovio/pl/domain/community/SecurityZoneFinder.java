// Stand-in for the platform's finder of security zones.
package com.elnovio.pl.domain.community;

import entity.SecurityZone;

public interface SecurityZoneFinder {
  /** The zone named "Default Security Zone", or null. */
  SecurityZone findDefaultSecurityZone();
}
