/*
 * Merges the job and test configuration views with per-thread details for Gosu code: the loop
 * manager, thread number, load host number and a flag for running as a test.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.system.smoketest.ISmokeTestLoopManager;
import com.elnovio.commons.system.smoketest.ISmokeTestPerfJobConfiguration;
import com.elnovio.commons.system.smoketest.ISmokeTestPerfTestConfiguration;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface IPerfActionContext extends ISmokeTestPerfJobConfiguration, ISmokeTestPerfTestConfiguration {
  public ISmokeTestLoopManager getLoop();

  public int getThreadNumber();

  public int getLoadHostNumber();

  public Boolean isRunningAsTest();
}
