// Stand-in for the platform's test execution manager, which runs the test classes of a run in their environment: the
// suite's, or else the default environment of the class that runs, set up before its first test and torn down
// after its last.
package com.elnovio.api.test;

import gw.test.TestClass;
import gw.test.TestEnvironment;

public class TestExecutionManager {
  private TestEnvironment _environment;
  private Class<?> _environmentOwner;

  /** The environment the tests run in now, or null. */
  public synchronized TestEnvironment getEnvironment() {
    return _environment;
  }

  /** A suite's environment, set up by the suite (null when it is done). */
  public synchronized void setEnvironment(TestEnvironment environment) {
    _environment = environment;
    _environmentOwner = null;
  }

  /** Before the first test of a class: its default environment is set up unless an environment is there. */
  public synchronized void beforeTestClass(TestClass test) {
    if (_environment == null) {
      TestEnvironment environment = test.createDefaultEnvironment();
      environment.beforeTestSuite();
      _environment = environment;
      _environmentOwner = test.getClass();
    }
  }

  /** After the last test of a class: the environment it set up is torn down. */
  public synchronized void afterTestClass(TestClass test) {
    if (_environmentOwner == test.getClass()) {
      TestEnvironment environment = _environment;
      _environment = null;
      _environmentOwner = null;
      environment.afterTestSuite();
    }
  }
}
