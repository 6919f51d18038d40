// Stand-in for the platform's finder of regions: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.assignment.impl;

public class RegionFinderImpl {
  private static RegionFinderImpl _instance;

  public static void init() {
    _instance = new RegionFinderImpl();
  }

  public static RegionFinderImpl getInstance() {
    return _instance;
  }
}
