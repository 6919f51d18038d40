// Stand-in for the platform's finder of roles: the stand-in server only keeps the one in use.
package com.elnovio.pl.system.security.impl;

public class RoleFinderImpl {
  private static RoleFinderImpl _instance;

  public static void init() {
    _instance = new RoleFinderImpl();
  }

  public static RoleFinderImpl getInstance() {
    return _instance;
  }
}
