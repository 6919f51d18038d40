// Stand-in for the platform's settings of a SOAP endpoint, with the services its WSDL declares.
package com.elnovio.pl.system.webservices.typeloader;

import java.util.ArrayList;
import java.util.List;

public class EndPointSettings {
  private final List<EndPointService> _services = new ArrayList<EndPointService>();

  /** Reads the services of the WSDL; the stand-in has no WSDL reader, so the services are the ones held. */
  public void buildServicesFromWSDL() {
  }

  public List<EndPointService> getServices() {
    return _services;
  }
}
