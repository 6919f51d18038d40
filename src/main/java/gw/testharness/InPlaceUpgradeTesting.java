package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for tests which will test an in place upgrade
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@DoesNotAffectDependencies
public @interface InPlaceUpgradeTesting {
  /**
   * List of dependency tests to run.  We want to make sure the "object under test"
   * will run on the databases it will run against once we're fully upgraded to.
   * If you give a test here, it will be run on the old, the new, and somewhere
   * in the middle of the upgrade.  Only the getTestCategories of the dependee
   * test matters; the test method you call will not be run.
   * @return the list of dependency tests
   */
   Class<? extends TestBase>[] testDependencies() default {};
}
