/*
 * Callbacks a handler receives around a test class and each test method; afterMethod also receives
 * a Throwable root cause.
 */
package com.elnovio.testharness.taghandlers;

import gw.testharness.TestBase;

public interface EachMethodTagHandler {
  void beforeClass(TestBase test);
  void beforeMethod(TestBase test) throws Exception;
  void afterMethod(TestBase test, Throwable rootCause);
  void afterClass(TestBase testBase);
}
