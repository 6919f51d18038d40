package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is used for tests which should run when MRI is in Continuous Mode, but should be skipped when
 * the current Mode is any other mode.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@DoesNotAffectDependencies
public @interface ContinuousOnlyTest {
}
