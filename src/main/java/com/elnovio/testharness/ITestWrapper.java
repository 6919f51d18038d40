package com.elnovio.testharness;

/**
 * One entry of the list of tests a suite is built from: a ready test, a test class or a type, under the name of
 * its class.
 */
public interface ITestWrapper {
  String getClassName();

  /**
   * Object, because the entry may be a test, a class or a type.
   */
  Object getTest();
}
