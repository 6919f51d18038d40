/*
 * Fixed per-test settings: an empty script filename, one thread and a user delay of 10.
 */
package com.elnovio.commons.system.smoketest;

public class SmokeTestPerfTestConfigurationImpl implements ISmokeTestPerfTestConfiguration {

  @Override
  public String getScriptFilename()
  {
    return "";
  }

  @Override
  public int getThreadCount()
  {
    return 1;
  }

  @Override
  public int getUserDelay()
  {
    return 10;
  }

}
