/*
 * Adapts a test Class to ITestWrapper. It reports the class's name and returns the Class itself as
 * the test.
 */
package com.elnovio.testharness;

class TestClassWrapper implements ITestWrapper {
  private Class _testClass;

  TestClassWrapper(Class testClass) {
    _testClass = testClass;
  }

  @Override
  public String getClassName() {
    return _testClass.getName();
  }

  @Override
  public Object getTest() {
    return _testClass;
  }
}
