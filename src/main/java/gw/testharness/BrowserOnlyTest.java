package gw.testharness;

import com.elnovio.testharness.taghandlers.BrowserOnlyTestTagHandler;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation indicates a test that only can run under a browser
 * and doesn't have any value as a HTTP Unit test.
 */

@Retention(RetentionPolicy.RUNTIME)
@Inherited
@TagHandler(BrowserOnlyTestTagHandler.class)
public @interface BrowserOnlyTest {
}
