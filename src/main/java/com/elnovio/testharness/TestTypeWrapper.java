/*
 * Wraps an IType as an ITestWrapper: its name serves as the class name and the IType itself is the
 * test.
 */
package com.elnovio.testharness;

import gw.lang.reflect.IType;

class TestTypeWrapper implements ITestWrapper {
  
  private IType _testClass;
  
  TestTypeWrapper(IType testClass) {
    _testClass = testClass;
  }
  
  public String getClassName() {
    return _testClass.getName();
  }
  
  public Object getTest() {
    return _testClass;
  }
}
