/*
 * Implements both handler interfaces with empty callbacks at NORMAL priority, so applying this tag
 * changes no dependencies and does no suite setup.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.testharness.GWSuiteTagHandler;

import gw.testharness.TestBase;

/**
 * Run tests only through browser.
 */
public class BrowserOnlyTestTagHandler implements GWSuiteTagHandler, EnvironmentTagHandler {

  @Override
  public void replaceDependencies(TestBase test) {
  }

  @Override
  public void restoreDependencies(TestBase test) {
  }

  @Override
  public void startupGWSuite(TestBase testBase) throws Exception {
  }

  @Override
  public void shutdownGWSuite() throws Exception {
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
