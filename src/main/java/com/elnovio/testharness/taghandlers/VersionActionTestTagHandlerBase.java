/*
 * Gives each tagged test method a fresh upgrader. Before the method it creates a new active
 * upgrader and then lets the subclass set up its context. After the method it clears whichever
 * upgrader is active. The dependency and class-level hooks do nothing, and the handler asks to run
 * at the later priority.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.database.schema.Upgrader;

import gw.testharness.TestBase;

abstract class VersionActionTestTagHandlerBase implements EnvironmentTagHandler, EachMethodTagHandler {
  @Override
  public void replaceDependencies(final TestBase test) {
  }

  @Override
  public void restoreDependencies(final TestBase test) {
  }

  @Override
  public EnvironmentTagHandler.Priority getPriority() {
    return Priority.LATER;
  }

  @Override
  public void beforeClass(final TestBase testBase) {

  }

  @Override
  public void beforeMethod(final TestBase test) throws Exception {
    Upgrader.createNewActiveUpgrader(false);
    setContextForUpgradeTriggerTesting(test);
  }

  protected abstract void setContextForUpgradeTriggerTesting(final TestBase test);

  @Override
  public void afterMethod(final TestBase test, final Throwable possibleException) {
    // Clears whatever upgrader is active when the method ends, not a reference saved in
    // beforeMethod.
    Upgrader upgrader = (Upgrader) Upgrader.getActiveContext();
    Upgrader.clearUpgrader(upgrader);
  }

  @Override
  public void afterClass(final TestBase testBase) {

  }
}
