/*
 * Swaps the server mode held by PLDependencies for an in-production one while a test runs, and
 * keeps the previous mode so it can be put back afterwards.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.ServerMode;
import com.elnovio.pl.system.server.ServerModeMock;

import gw.testharness.TestBase;

/**
 * Use an in-production version of 'ServerMode' for this test.
 */
public class ProductionModeTagHandler implements EnvironmentTagHandler {

  private ServerMode _oldServerMode;

  @Override
  public void replaceDependencies(TestBase test) {
    _oldServerMode = PLDependencies.getServerMode();
    ServerModeMock.initInProductionMode();
  }

  @Override
  public void restoreDependencies(TestBase test) {
    // Needs replaceDependencies to have run first on this same instance; otherwise _oldServerMode
    // is still null and that null is what gets passed.
    PLDependencies.setServerMode(_oldServerMode);
  }

  @Override
  public EnvironmentTagHandler.Priority getPriority() {
    return EnvironmentTagHandler.Priority.NORMAL;
  }
}
