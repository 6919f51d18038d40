package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The KnownBreak tag is used to advise GW test harnesses that the tagged
 * test case is known to break at this time. The test harness will not
 * consider the test case a failure or error if this tag is present.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@IncludeInTestResults
public @interface KnownBreak {

  /**
   * Non-empty string that points to a JIRA ticket describing the known
   * failure.
   */
  String jira();

  /**
   * @deprecated targetUser is no longer supported as a tag attribute.  Will be ignored.
   */
  @Deprecated
  String targetUser() default "ignore";

  /**
   * @deprecated targetBranch is no longer supported as a tag attribute.  Will be ignored.
   */
  @Deprecated
  String targetBranch() default "none";
}
