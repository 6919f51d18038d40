package com.elnovio.testharness.v3;

/**
 * Interface for a swing test that runs on the swing EDT.
 */
public interface SwingTest {
  /**
   * Runs a Swing testcase in the context of the SwingTestFixture.
   */
  void runSwingTest()
  throws Throwable;

}
