/*
 * Supplies a tag handler whose dependency and suite hooks all do nothing, so the tag alters no
 * environment state.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.testharness.GWSuiteTagHandler;

import gw.testharness.TestBase;

/**
 * Handler for browser profiling tests.
 */
public class BrowserProfilingTestTagHandler implements GWSuiteTagHandler, EnvironmentTagHandler {
  @Override
  public void replaceDependencies(TestBase testBase) {
  }

  @Override
  public void restoreDependencies(TestBase testBase) {
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }

  /**
   * Empty, so shutdownGWSuite has nothing to undo.
   */
  @Override
  public void startupGWSuite(TestBase testBase) throws Exception {
  }

  @Override
  public void shutdownGWSuite() throws Exception {
  }
}
