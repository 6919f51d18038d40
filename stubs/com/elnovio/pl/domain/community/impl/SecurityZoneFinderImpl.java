// Stand-in for the platform's finder of security zones: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.community.impl;

public class SecurityZoneFinderImpl {
  private static SecurityZoneFinderImpl _instance;

  public static void init() {
    _instance = new SecurityZoneFinderImpl();
  }

  public static SecurityZoneFinderImpl getInstance() {
    return _instance;
  }
}
