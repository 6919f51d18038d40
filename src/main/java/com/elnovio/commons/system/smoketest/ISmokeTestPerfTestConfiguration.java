/*
 * Per-test settings: script file, thread count and user delay.
 */
package com.elnovio.commons.system.smoketest;

public interface ISmokeTestPerfTestConfiguration {

  String getScriptFilename();

  int getThreadCount();

  int getUserDelay();

}
