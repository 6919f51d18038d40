/*
 * Read-only settings for a smoke-test performance job: the test name, target server host, port and
 * server list, app names, result directory, loop count, duration, ramp-up, database size and
 * supported users, and the number of load hosts.
 */
package com.elnovio.commons.system.smoketest;

import gw.testharness.perf.AppServerAddress;

import java.util.List;

public interface ISmokeTestPerfJobConfiguration {

  String getPerfTestName();

  String getServerHostName();

  int getServerPort();

  List<AppServerAddress> getAllTargetServers();
  
  String getShortAppName();

  String getFullAppName();

  String getTargetWebapp();

  String getServerTarget();

  String getResultDir();

  int getTestLoopCount();

  int getTestDurationSeconds();

  int getRampUp();

  int getDbSize();
  
  int getDbSupportedUsers();

  int getNumLoadHosts();


}
