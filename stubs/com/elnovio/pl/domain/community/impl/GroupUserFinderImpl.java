// Stand-in for the platform's finder of group memberships: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.community.impl;

public class GroupUserFinderImpl {
  private static GroupUserFinderImpl _instance;

  public static void init() {
    _instance = new GroupUserFinderImpl();
  }

  public static GroupUserFinderImpl getInstance() {
    return _instance;
  }
}
