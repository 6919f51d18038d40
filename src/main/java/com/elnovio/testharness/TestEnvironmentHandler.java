package com.elnovio.testharness;

import gw.testharness.TestBase;

/**
 * Methods that can be overriden to provide special handling for application harness.
 */
public interface TestEnvironmentHandler {

  /**
   * Setup method for the specific test
   *
   * @param test  test class that is deriving TestBase; use it for handling test methods.
   */
  public void setupEnvironment(TestBase test) throws Exception;

  /**
   * Called before each test method.
   *
   * @param test  test class that is deriving TestBase; use it for handling test methods.
   */
  public void beforeMethod(TestBase test) throws Exception;

  /**
   * Method that is called after each method (test method); clean up from the test.
   */
  public void afterMethod(TestBase test, Throwable t);

  /**
   * Tear down method for the specific test
   *
   * @param test  test class that is deriving TestBase; use it for handling test methods.
   */
  public void teardownEnvironment(TestBase test) throws Exception;

  /**
   * Tear down the GW Suite;
   *
   * @param test  test class that is deriving TestBase; use it for handling test methods.
   */
  public void teardownGWSuite(TestBase test) throws Exception;

  /**
   * @param test  test class that is deriving TestBase; use it for handling test methods.
   * To be called before a test class is run
   */
  public void beforeClass(TestBase test);

  /**
   * @param test  test class that is deriving TestBase; use it for handling test methods.
   * To be called after a test class is run
   */
  public void afterClass(TestBase test);
}
