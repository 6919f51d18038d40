// Stand-in for the platform's SOAP type registry; its type loader makes the types of the endpoints' WSDLs (plain
// stand-in: there are no WSDL types here).
package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.reflect.ITypeLoader;

import java.util.Collections;
import java.util.Set;

public class SoapRegistry {
  private static final SoapTypeLoader TYPE_LOADER = new SoapTypeLoader();

  public static SoapTypeLoader getSoapTypeLoader() {
    return TYPE_LOADER;
  }

  /** The loader of the SOAP types. */
  public static class SoapTypeLoader implements ITypeLoader {
    public Set<? extends CharSequence> getAllTypeNames() {
      return Collections.emptySet();
    }
  }
}
