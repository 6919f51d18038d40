/*
 * Per-endpoint settings: name, WSDL location, timeout and authentication.
 */
package gw.testharness;

import com.elnovio.pl.system.webservices.typeloader.EndPointAuthentication;

public @interface SoapEndpointData {
  String name();
  String wsdlLocation();
  int callTimeout() default 0;
  EndPointAuthentication.AuthenticationTypes authType() default EndPointAuthentication.AuthenticationTypes.None;
  String userName() default "";
  String password() default "";
}
