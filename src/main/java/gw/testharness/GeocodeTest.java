package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * GeocodeTest is used to identify tests that match to those run against internal variable geocode handlers.
 * The Product type can be declared to restrict execution of these tests based on their context.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@DoesNotAffectDependencies
public @interface GeocodeTest {
  // Empty by default, which puts no product restriction on the test.
  ProductType[] value() default {};
}
