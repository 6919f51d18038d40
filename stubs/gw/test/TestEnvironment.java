// Stand-in for the platform's test environment of its own test framework: set up before and torn down after a suite.
package gw.test;

import junit.framework.Test;
import junit.framework.TestResult;

public class TestEnvironment {
  /** Called before the suite looks for its tests; the plain environment needs nothing. */
  public void initializeTypeSystem() {
  }

  public void beforeTestSuite() {
  }

  public void afterTestSuite() {
  }

  /** Called in the server before tests sent to it run there; the plain environment needs nothing. */
  public void beforeRemoteExecution() throws Exception {
  }

  public void afterRemoteExecution() throws Exception {
  }

  /** The arguments of the constructor that makes an equal environment (for one made again elsewhere). */
  public Object[] getConstructorArguments() {
    return new Object[0];
  }

  /** Runs one test class of the suite, here in this JVM. */
  public void runTest(Test test, TestResult result) {
    test.run(result);
  }

  /** True when each test class of a suite runs in its own default environment instead of this one. */
  public boolean isDynamicallyDeterminedEnvironment() {
    return false;
  }
}
