package gw.testharness;

import com.elnovio.testharness.taghandlers.ForceWebServicePublishTagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Force the test to run on a server that has been started with web services already published.  This will only
 * work with test methods of a test class.  Those in a @Setup or @Teardown container test method will not.
 * If this test runs on a version of the server which is not published with web services, then a fatal error located at the tag
 * annotation will occur.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@TagHandler(ForceWebServicePublishTagHandler.class)
public @interface ForceWebServicePublish {
}
