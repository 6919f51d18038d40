package gw.testharness;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to override the release version information while
 * performing upgrade testing.
 */
@Retention (RetentionPolicy.RUNTIME)
@Target (ElementType.TYPE)
@Inherited
@DoesNotAffectDependencies
public @interface OverrideReleaseInfoForUpgradeTesting {
  // Release name and version that stand in for the real release information during upgrade tests.
  String releaseName();
  int releaseVersion();
}
