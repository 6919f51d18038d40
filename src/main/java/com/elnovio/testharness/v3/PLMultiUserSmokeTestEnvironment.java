/*
 * Smoke-test environment whose only change is starting at the MULTIUSER runlevel; both
 * constructors pass the browser, window and per-test browser settings unchanged to the parent.
 */
package com.elnovio.testharness.v3;

import gw.api.system.server.Runlevel;

/**
 * {@link PLSmokeTestEnvironment} base class that sets the runlevel to {@link Runlevel#MULTIUSER}
 */
public abstract class PLMultiUserSmokeTestEnvironment extends PLSmokeTestEnvironment {
  protected PLMultiUserSmokeTestEnvironment() {
    super();
  }

  protected PLMultiUserSmokeTestEnvironment(boolean browserMode, boolean minimizeWindow, boolean runEachTestInNewBrowser) {
    super(browserMode, minimizeWindow, runEachTestInNewBrowser);
  }

  @Override
  public Runlevel getStartingRunlevel() {
    return Runlevel.MULTIUSER;
  }
}
