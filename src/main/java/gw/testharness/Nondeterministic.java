/*
 * Deprecated runtime marker, inherited by subclasses and flagged IncludeInTestResults, that
 * requires an assignee and a reason.
 */
package gw.testharness;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Inherited
@IncludeInTestResults
@Deprecated
public @interface Nondeterministic {
  String assignee();

  String reason();
}
