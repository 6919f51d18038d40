package gw.testharness;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes that this test case should be run <em> remotely </em> in the target server
 * that is set through environment property.
 * This is only relevant for a test case that is:
 * <ul>
 * <li> Marked as a <b> server test </b>
 * </ul>
 * If the annotation is provided but the test is not a server test then
 * the test will run in workspace environment just like any other regular test case.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@DoesNotAffectDependencies
public @interface RemoteAppTest {
  // Empty by default, meaning no explicit endpoints are listed.
  String[] targetEndPoints() default {};
}
