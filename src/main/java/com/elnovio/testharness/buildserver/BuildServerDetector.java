package com.elnovio.testharness.buildserver;

public class BuildServerDetector {
  private static BuildServerType _type = null;

  /**
   * Gets the type of build server running this code.
   * @return the type of build server.
   */
  public static BuildServerType getBuildServerType() {
    // The property is read only on the first call, and the result is cached, even when it is
    // Unknown. Later changes to the property are not seen.
    if (_type == null) {
      String propValue = System.getProperty("gw.tests.buildserver");
      _type = BuildServerType.getByName(propValue);
    }
    return _type;
  }

}
