// Stand-in for the platform's suite of its test framework: test class types run in one environment.
package gw.test;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import junit.framework.TestSuite;

public class Suite extends TestSuite {
  private TestEnvironment _testEnvironment;

  public Suite withTest(IType type) {
    addTest(TestClassHelper.createTestSuite(((IJavaType) type).getBackingClass(),
            TestSpec.extractTestMethods(((IJavaType) type).getBackingClass())));
    return this;
  }

  public Suite withTestEnvironment(TestEnvironment testEnvironment) {
    _testEnvironment = testEnvironment;
    return this;
  }

  public TestEnvironment getTestEnvironment() {
    return _testEnvironment;
  }
}
