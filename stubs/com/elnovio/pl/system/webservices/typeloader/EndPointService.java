// Stand-in for the platform's service of a SOAP endpoint: its URL from the WSDL and an override of it.
package com.elnovio.pl.system.webservices.typeloader;

public class EndPointService {
  private final String _actualURL;
  private boolean _overrideEnabled;
  private String _overrideURL;

  public EndPointService(String actualURL) {
    _actualURL = actualURL;
  }

  public String getActualURL() {
    return _actualURL;
  }

  public void setOverrideEnabled(boolean overrideEnabled) {
    _overrideEnabled = overrideEnabled;
  }

  public void setOverrideURL(String overrideURL) {
    _overrideURL = overrideURL;
  }

  public String getOverrideURL() {
    return _overrideURL;
  }
}
