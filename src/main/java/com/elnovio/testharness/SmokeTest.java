/*
 * Runtime-visible, inherited class annotation that marks smoke tests; the harness processes it
 * through SmokeTestTagHandler, named in @TagHandler.
 */
package com.elnovio.testharness;

import com.elnovio.testharness.taghandlers.SmokeTestTagHandler;

import gw.testharness.TagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@TagHandler(SmokeTestTagHandler.class)
public @interface SmokeTest {
}
