// Stand-in for the platform's registry of outbound SOAP endpoints read from local WSDL files (plain stand-in: no
// endpoint WSDLs are configured here, so it holds no endpoints).
package com.elnovio.pl.system.webservices.typeloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SOAPOutboundRegistry {
  private static final SOAPOutboundRegistry INSTANCE = new SOAPOutboundRegistry();

  private final List<IEndPoint> _endPoints = new CopyOnWriteArrayList<IEndPoint>();

  public static SOAPOutboundRegistry getInstance() {
    return INSTANCE;
  }

  /** Loads the endpoints of the configured local WSDLs; none are configured here. */
  public void loadWSDL() {
  }

  public void clearAll() {
    _endPoints.clear();
  }

  List<IEndPoint> getEndPoints() {
    return _endPoints;
  }
}
