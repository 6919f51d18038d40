// Stand-in for the platform's SOAP type resolver: the namespace of the platform's web service APIs.
package com.elnovio.pl.system.webservices.axis;

public class SOAPTypeResolver {
  public static String getAPINamespace() {
    return "http://elnovio.com/pl/webservices/api";
  }
}
