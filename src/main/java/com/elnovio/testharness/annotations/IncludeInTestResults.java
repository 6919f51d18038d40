/*
 * Declares a marker with no elements, usable only on annotation types so they can be tagged as a
 * group.
 */
package com.elnovio.testharness.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Without runtime retention, reflective code could not detect this marker.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@Inherited
public @interface IncludeInTestResults {
}
