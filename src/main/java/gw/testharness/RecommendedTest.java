package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes that a test case has been developed to fulfill a specific recommended test requirement document.
 * This annotation allows automated tracking of recommended test documents as they are executed thereby
 * streamlining the ability to provide reports on test coverage based on the documents.
 * <p/>
 * If this annotation is decorated on a class, each test in the class will carry
 * the recommended test document name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@DoesNotAffectDependencies
public @interface RecommendedTest {
  /**
   * The initials and name of the recommended test document category associated with this test.
   */
  String category() default "";
}
