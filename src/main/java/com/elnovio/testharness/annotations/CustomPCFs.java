/*
 * Marks a test class with an annotation that stays visible at runtime and is inherited by
 * subclasses, and hands its handling to CustomPCFsTagHandler through the harness's TagHandler
 * meta-annotation.
 */
package com.elnovio.testharness.annotations;

import com.elnovio.testharness.taghandlers.CustomPCFsTagHandler;

import gw.testharness.TagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@TagHandler(value = CustomPCFsTagHandler.class)
public @interface CustomPCFs {

  /**
   * Optional argument; when a use of the annotation omits it, the declared default applies.
   */
  String value() default "";
}
