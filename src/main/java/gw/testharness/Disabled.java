package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is used for disabling an entire test class, or a test
 * method.
 */
@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@DoNotRunTest
@IncludeInTestResults
public @interface Disabled {
  /**
   * Both members are required on every use.
   */
  String assignee();
  String reason();
}
