// Stand-in for the platform's test access to the SOAP endpoints: those of the outbound registry.
package com.elnovio.pl.system.webservices.typeloader;

import java.util.ArrayList;
import java.util.List;

public class SoapRegistryTestUtil {
  public static List<IEndPoint> getCurrentEndPoints() {
    return new ArrayList<IEndPoint>(SOAPOutboundRegistry.getInstance().getEndPoints());
  }
}
