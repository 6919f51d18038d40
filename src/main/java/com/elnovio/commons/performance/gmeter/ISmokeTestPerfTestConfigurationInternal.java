package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.system.smoketest.ISmokeTestLoopManager;
import com.elnovio.commons.system.smoketest.ISmokeTestPerfTestConfiguration;

/**
 * Interface for managing performance test configuration <b>that should only be exposed to the framework</b>.
 */
public interface ISmokeTestPerfTestConfigurationInternal extends ISmokeTestPerfTestConfiguration {

  /**
   * Each call is expected to return a new loop manager; this is kept off the public interface so
   * scripts cannot create one.
   */
  public ISmokeTestLoopManager createLoopManager();
}
