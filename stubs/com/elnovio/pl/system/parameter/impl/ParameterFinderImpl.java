// Stand-in for the platform's finder of system parameters: the stand-in server only keeps the one in use.
package com.elnovio.pl.system.parameter.impl;

public class ParameterFinderImpl {
  private static ParameterFinderImpl _instance;

  public static void init() {
    _instance = new ParameterFinderImpl();
  }

  public static ParameterFinderImpl getInstance() {
    return _instance;
  }
}
