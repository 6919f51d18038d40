package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines which products a test case is valid for running within. This annotation will generally
 * only be decorated on test cases that are <b> NOT </b> intended to run in any product.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Inherited
@DoesNotAffectDependencies
public @interface ProductUnderTest {
  // An empty array is the default, so a bare annotation lists no products.
  ProductType[] value() default {};
}
