package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * DoNotRunInContainer. Tests which are not suitable for running within a container should be marked with this, as
 * containerized tests will be run with this set to false.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@DoesNotAffectDependencies
public @interface DoNotRunInContainer {
}
