/*
 * Decides whether a test type belongs in an upgrade suite by comparing the release name on its
 * single Upgrade annotation with the requested one. The deprecated overload rejects any non-null
 * old-style context and otherwise delegates to the two-argument form.
 */
package com.elnovio.testharness.upgrade;

import com.elnovio.pl.system.database.upgrade.UpgradeTestContext;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.testharness.Upgrade;

import java.util.List;

public class UpgradeSuiteUtil {

  /**
   *
   * @deprecated OldUpgrade tests are no longer supported.
   */
  @Deprecated
  public static boolean shouldIncludeTestInSuite(IType testClass, Class<? extends UpgradeTestContext> contextForOldUpgradeTests, String releaseNameForNewUpgradeTests) {
    // Callers must pass null here; any context class throws.
    if (contextForOldUpgradeTests != null) {
      throw new IllegalStateException("OldUpgrade tests are no longer supported. The signature of the method has not changed because it affects apps");
    }
    return shouldIncludeTestInSuite(testClass, releaseNameForNewUpgradeTests);
  }

  public static boolean shouldIncludeTestInSuite(IType testClass, String releaseNameForNewUpgradeTests) {
    List<IAnnotationInfo> newAnnotations = testClass.getTypeInfo().getAnnotationsOfType(TypeSystem.get(Upgrade.class));
    boolean isNewUpgradeTest = false;

    // The flag starts false, so this branch is always taken.
    if (!isNewUpgradeTest) {
      if (newAnnotations.size() == 1) {
        // Plain equals comparison, so "R1" matches only "R1" and not "r1".
        isNewUpgradeTest = ((Upgrade) newAnnotations.get(0).getInstance()).releaseName().equals(releaseNameForNewUpgradeTests);
      } else if (newAnnotations.size() > 1) {
        // Two or more Upgrade annotations are rejected instead of picking one.
        throw new IllegalStateException("Multiple Upgrade annotations are not allowed");
      } else {
        // neither set
        return false;
      }
    }
    return isNewUpgradeTest;
  }
}
