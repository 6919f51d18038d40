// Stand-in for the platform's web services layer (the platform's own SOAP APIs are not here); init() registers it
// with PLDependencies, which the SOAP servlets need before they serve.
package com.elnovio.pl.system.webservices;

import com.elnovio.pl.system.dependency.PLDependencies;

public class WebServices {
  public static void init() {
    PLDependencies.setWebServices(new WebServices());
  }

  /** Deploys the platform's own SOAP APIs on the engine; none are here. */
  public void deploy(org.apache.axis.server.AxisServer engine) throws Exception {
  }
}
