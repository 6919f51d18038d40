// Stand-in for the platform's service registry: where its configuration is and which service init it names.
package gw.config;

import java.net.URL;

public class Registry {
  private static final Registry INSTANCE = new Registry();
  private static URL _location;

  public static Registry instance() {
    return INSTANCE;
  }

  public static void setLocation(URL location) {
    _location = location;
  }

  public static URL getLocation() {
    return _location;
  }

  /** The registry file is not read here, so the platform's own services are in use. */
  public String getCommonServiceInit() {
    return CommonServices.class.getName();
  }
}
