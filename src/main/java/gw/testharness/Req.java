package gw.testharness;

import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to tie a test case to one or more specific external requirements. This is intended to help with traceability
 * and allow organized reporting of requirements coverage (for use with external requirements tracking tools).
 * </p>
 * NOTE: When consuming this metadata, do not assume that the requirement ID string can be interpreted in any specific way.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.METHOD)
@DoesNotAffectDependencies
@IncludeInTestResults
@AnnotationUsage(target = UsageTarget.MethodTarget, usageModifier = UsageModifier.Many)
public @interface Req {
  /**
   * Required, with no default. Repeatable through the Gosu usage modifier Many, and included in
   * test results. Treat the string as opaque: no format is enforced.
   */
  String value();
}
