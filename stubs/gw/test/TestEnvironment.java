// Stand-in for the platform's test environment of its own test framework: set up before and torn down after a suite.
package gw.test;

public class TestEnvironment {
  public void beforeTestSuite() {
  }

  public void afterTestSuite() {
  }
}
