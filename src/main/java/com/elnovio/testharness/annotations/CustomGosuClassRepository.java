package com.elnovio.testharness.annotations;

import com.elnovio.testharness.taghandlers.CustomGosuClassRepositoryTagHandler;

import gw.testharness.TagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows a test class to tell the test harness that it uses a custom
 * Gosu class repository.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@TagHandler(CustomGosuClassRepositoryTagHandler.class)
public @interface CustomGosuClassRepository {
}
