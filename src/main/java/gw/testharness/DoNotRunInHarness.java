package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tests which are not suitable for running within the Test Harness framework
 * should be marked with this, as a harness-compatible test runner will be run
 * with the following parameter: <strong>test.on.harness=false</strong>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Inherited
@DoesNotAffectDependencies
public @interface DoNotRunInHarness {
}
