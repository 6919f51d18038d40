package gw.testharness;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A MultiAppTest is one that talks to the local application under test as well
 * as to a remote application of another product type.
 */
@Retention (RetentionPolicy.RUNTIME)
@Target (ElementType.TYPE)
@Documented
@Inherited
@DoesNotAffectDependencies
public @interface MultiAppTest {
  // Product type of the remote application the test talks to alongside the local one.
  ProductType remoteProduct();
  String remoteProductReleaseName();
  String [] targetEndPoints();
  // Fully qualified name of the remote test class; it is used when no other is given.
  String remoteAppTest() default "gw.test.pl.multiapp.DefaultRemoteAppTest";
}
