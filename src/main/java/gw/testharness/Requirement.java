package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used to tie a test to one or more specific external requirement Ids.
 * This is intended to help with traceability and allow organized
 * reporting of requirements coverage.
 *
 * @deprecated
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@DoesNotAffectDependencies
@Deprecated
public @interface Requirement {
  /**
   * Numeric identifier; Req takes a string and should be preferred.
   */
  int value();
}
