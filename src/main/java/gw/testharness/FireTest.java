package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation indicates that this test is a FireTest.
 * The value selects in which kind of run the test takes part.
 */
@DoesNotAffectDependencies
@DoNotRunInContainer
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface FireTest {
  /**
   * Unless set, the test takes part in both kinds of FireTest run.
   */
  public abstract FireTestMode value() default FireTestMode.BOTH;
}
