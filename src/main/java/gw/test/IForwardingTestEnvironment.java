/*
 * Declares factories that route test execution through a TestExecutionManager: one wraps a
 * delegate TestClass for a JVM number, the other builds a JUnit Test for selected methods.
 */
package gw.test;

import com.elnovio.api.test.TestExecutionManager;

import gw.api.test.TestClass;

import junit.framework.Test;

public interface IForwardingTestEnvironment {
  public TestClass makeRemoteTestClassIDEExecutionWrapper(final String wrapperClassname, final String className, final int jvmNumber, final TestExecutionManager executionManager, final TestClass delegate);
  public Test makeRemoteTestClassWrapper(TestExecutionManager executionManager, final String className, final String...methodNames);
}
