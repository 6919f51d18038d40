// Stand-in for the platform's finder of security zones: queries the security zones through the query helper (the
// in-memory mocks answer it in tests).
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.SecurityZoneFinder;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.SecurityZone;

public class SecurityZoneFinderImpl implements SecurityZoneFinder {
  public static final String DEFAULT_SECURITY_ZONE_NAME = "Default Security Zone";

  private static SecurityZoneFinderImpl _instance;

  public static void init() {
    _instance = new SecurityZoneFinderImpl();
    PLDependencies.setSecurityZoneFinder(_instance);
  }

  public static SecurityZoneFinderImpl getInstance() {
    return _instance;
  }

  public SecurityZone findDefaultSecurityZone() {
    QueryImpl<SecurityZone> query = new QueryImpl<SecurityZone>(SecurityZone.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(SecurityZone.NAME_PROP.get(), DEFAULT_SECURITY_ZONE_NAME, true);
    return query.getProcessor().getFirstResult();
  }
}
