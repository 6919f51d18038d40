package com.elnovio.testharness;

import gw.testharness.DoesNotAffectDependencies;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation gives information about what user story / bug / requirement a certain test method or test class is associated with.
 */
@DoesNotAffectDependencies
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface RequirementsDocument {
  /**
   * Specifies the requirements document.
   *
   * @return {@link String} the requirements document.
   */
  String document();

  /**
   * The name of the worksheet in which test case information is to be found.
   *
   * @return {@link String} the name of the worksheet in which test names can be found.
   */
  String worksheet();
}
