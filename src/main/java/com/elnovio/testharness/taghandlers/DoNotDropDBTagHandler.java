/*
 * Flags the shared DBUpgradeHandler singleton as running an upgrade test when dependencies are
 * replaced; restoring does not clear that flag.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.testharness.DBUpgradeHandler;

import gw.testharness.TestBase;

public class DoNotDropDBTagHandler implements EnvironmentTagHandler {
  public void replaceDependencies(TestBase test) {
    DBUpgradeHandler.getInstance().setIsRunningUpgradeTest(true);
  }

  public void restoreDependencies(TestBase test) {
  }

  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
