package com.elnovio.commons.smoketest;

import gw.testharness.ISmokeTestHelper;

/**
 * The helper as the harness drives it: set up and torn down around each test method, its page
 * recorded, its state handed on to the next test.
 */
public interface ISmokeTestHelperInternal extends ISmokeTestHelper, ISmokeTestPageRecorder.Source {

  /**
   * Starts a test method on a fresh page; pages are recorded to the given recorder.
   */
  void beforeMethod(ISmokeTestPageRecorder pageRecorder);

  /**
   * Closes the test method opened by beforeMethod. possibleException carries the test's failure,
   * if any.
   */
  void afterMethod(Throwable possibleException);

  /**
   * State that the next test's helper is built from, or null.
   */
  Object getPersistentState();
}
