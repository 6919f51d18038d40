package gw.testharness;

import junit.framework.TestSuite;

/**
 * A "normal" junit suite that wraps a {@link QuickRemoteTestSuite}, so that
 * remote server tests can be run from the commandline.
 */
public class QuickRemoteWrapperSuite extends TestSuite {

  /**
   * Wraps the remote suite so a plain JUnit runner sees one top-level suite.
   */
  public QuickRemoteWrapperSuite(String testName, String[] methods) {
    addTest(new QuickRemoteTestSuite(testName, methods));
  }
}
