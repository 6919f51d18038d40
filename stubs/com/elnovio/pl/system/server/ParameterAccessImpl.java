// Stand-in for the platform's access to the system parameters: the stand-in server only keeps the one in use.
package com.elnovio.pl.system.server;

public class ParameterAccessImpl {
  private static ParameterAccessImpl _instance;

  public static void init() {
    _instance = new ParameterAccessImpl();
  }

  public static ParameterAccessImpl getInstance() {
    return _instance;
  }
}
