/*
 * Hooks a suite runs at startup, given its TestBase, and at shutdown.
 */
package com.elnovio.testharness;

import gw.testharness.TestBase;

public interface GWSuiteTagHandler  {

  void startupGWSuite(final TestBase testBase) throws Exception;

  void shutdownGWSuite() throws Exception;
}
