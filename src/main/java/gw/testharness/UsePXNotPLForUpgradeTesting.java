package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Test must be run on PX, not on PL, for upgrade testing code (prepare, verify stages).
 * This is used to control which tests are run on PX vs. PL.
 *
 * Use this annotation on test classes, where needed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@DoesNotAffectDependencies
public @interface UsePXNotPLForUpgradeTesting {
}
