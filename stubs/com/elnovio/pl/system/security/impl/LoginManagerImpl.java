// Stand-in for the platform's login manager: the stand-in server only keeps the one in use.
package com.elnovio.pl.system.security.impl;

public class LoginManagerImpl {
  private static LoginManagerImpl _instance;

  public static void init() {
    _instance = new LoginManagerImpl();
  }

  public static LoginManagerImpl getInstance() {
    return _instance;
  }
}
