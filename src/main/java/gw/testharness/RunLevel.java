package gw.testharness;

import gw.api.system.server.Runlevel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value of this annotation indicates the server run level required for the test to execute.
 * If this annotation is provided but server is running in lower run level, the server will be elevated to the desired runlevel
 * with some additional overhead to the time it takes to execute the test.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Inherited
@DoesNotAffectDependencies
public @interface RunLevel {
  // Required. A lower current run level is raised before the test, which adds time.
  Runlevel value();
}
