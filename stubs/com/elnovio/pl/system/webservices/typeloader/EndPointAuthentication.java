// Stand-in for the platform's authentication settings of a SOAP endpoint.
package com.elnovio.pl.system.webservices.typeloader;

public class EndPointAuthentication {
  /** How a call to the endpoint authenticates. */
  public enum AuthenticationTypes {
    None
  }
}
