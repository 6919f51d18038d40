/*
 * Runtime class annotation naming a group of WSDLs together with one server location, call timeout
 * and set of authentication settings.
 */
package gw.testharness;

import com.elnovio.pl.system.webservices.typeloader.EndPointAuthentication;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface SoapEndpointGroup {
  String name();
  String serverLocation() default "";
  int callTimeout() default 0;
  EndPointAuthentication.AuthenticationTypes authType() default EndPointAuthentication.AuthenticationTypes.None;
  String userName() default "";
  String password() default "";
  /**
   * Has no default, so every use must supply it, even as an empty array.
   */
  String[] wsdls();
}
