package gw.testharness;

import com.elnovio.testharness.taghandlers.BrowserProfilingTestTagHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Force the test to run on a server that has been started with Browser Profiling enabled.  This will only affect test methods
 * of a test class.  Those in a @Setup or @Teardown container test method will not.  If this test runs on a version of the server which
 * is not profiling, then a fatal error located at the tag annotation will occur.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@TagHandler(BrowserProfilingTestTagHandler.class)
public @interface BrowserProfilingTest {
}
