package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specifies that this test case should execute successfully before
 * any new release.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@DoesNotAffectDependencies
@IncludeInTestResults
public @interface RequiredForRelease {
}
