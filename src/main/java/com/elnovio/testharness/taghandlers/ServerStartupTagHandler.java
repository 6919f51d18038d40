package com.elnovio.testharness.taghandlers;

import gw.testharness.TestBase;

/**
 * Interface for tag handlers that want to take an action after the server has started up
 * or shut down.
 */
public interface ServerStartupTagHandler {
  /**
   * Called after the server starts and after it shuts down, for each test that needs it.
   */
  void afterServerStartup(TestBase test);
  void afterServerShutdown(TestBase test);
}
