package com.elnovio.testharness;

/**
 * A callback to notify a test that the test server has been started
 */
public interface TestServerListener {
  /**
   * Called with the server once it has started.
   */
  void serverStarted( TestGWServerJettyServer server );
}
