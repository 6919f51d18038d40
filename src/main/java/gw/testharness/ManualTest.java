package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A test marked with this annotation should never be run inside this framework.
 * <p/>
 * Since this test is never-run, it never affects the status of other tests or test suites (ie it is never passed / failed)
 * <p/>
 * Obviously, if this test never runs, then dependencies inside the test or dependencies on the test will never occur either.
 * Thus, this is annotated with @DoesNotAffectDependencies, @DoNotRunTest
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@DoesNotAffectDependencies
@DoNotRunTest
@IncludeInTestResults
public @interface ManualTest {
}
