/*
 * Writes a bordered line holding the test's name and the current stage to the test's own logger,
 * just before and just after each test method. The environment and per-class hooks do nothing, so
 * this handler only marks method boundaries in the log.
 */
package com.elnovio.testharness.taghandlers;

import gw.testharness.TestBase;

/**
 * Tag handler that outputs a message just before
 * and just after test method execution.
 *
 */
public class PrintTestNameInfoTagHandler implements EnvironmentTagHandler, EachMethodTagHandler {

  private static final String BORDER = "**********";

  @Override
  public void replaceDependencies(TestBase test) {
  }

  @Override
  public void restoreDependencies(TestBase test) {
  }

  @Override
  public void beforeMethod(TestBase test) throws Exception {
    printMessage(test, "beforeMethod");
  }

  @Override
  public void afterMethod(TestBase test, Throwable possibleException) {
    // The possibleException is not looked at, so the same line is logged whether the method passed
    // or threw.
    printMessage(test, "afterMethod");
  }

  @Override
  public void beforeClass(TestBase testBase) {

  }

  @Override
  public void afterClass(TestBase testBase) {

  }

  private static void printMessage(TestBase test, String stage) {
    // For a test named testFoo about to run, this builds "********** testFoo **********
    // beforeMethod".
    String logString = BORDER + " " + test.getName() + " " + BORDER + " " + stage;
    test.getLogger().info(logString);
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
