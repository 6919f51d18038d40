/*
 * Test tag handler that, on top of the base version-action handling, sets the upgrader context
 * from BeforeUpgradeVersionActionTest's applicableTo and majorVersion. It also switches the
 * database to the upgrade key generator for the test method.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.schema.UpgraderContextTestUtil;
import com.elnovio.testharness.TestingFrameworkUtil;

import gw.testharness.BeforeUpgradeVersionActionTest;
import gw.testharness.TestBase;

public class BeforeUpgradeVersionActionTestTagHandler extends VersionActionTestTagHandlerBase {

  @Override
  protected void setContextForUpgradeTriggerTesting(TestBase test) {
    BeforeUpgradeVersionActionTest annotation = TestingFrameworkUtil.getAnnotation(test, BeforeUpgradeVersionActionTest.class);
    // The assert only runs with assertions on; otherwise a missing annotation fails on the next
    // line.
    assert annotation != null;
    UpgraderContextTestUtil.setContextForUpgradeTriggerTesting(annotation.applicableTo(), annotation.majorVersion());
  }

  @Override
  public void beforeMethod(TestBase test) throws Exception {
    // The key generator is switched after base setup and reset before base teardown, so the two
    // steps mirror each other.
    super.beforeMethod(test);
    ((StandardDatabase) DatabaseDependencies.getDatabase()).setUpgradeKeyGenerator();
  }

  @Override
  public void afterMethod(TestBase test, Throwable possibleException) {
    ((StandardDatabase) DatabaseDependencies.getDatabase()).setDefaultKeyGenerator();
    super.afterMethod(test, possibleException);
  }
}
