package com.elnovio.testharness.annotations;

import com.elnovio.testharness.taghandlers.RunInSwingThreadTagHandler;

import gw.testharness.DoNotRunInContainer;
import gw.testharness.TagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p> 
 * Marks a test class whose tests run in the Swing thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@DoNotRunInContainer
@TagHandler(RunInSwingThreadTagHandler.class)
public @interface RunInSwingThread {

}
