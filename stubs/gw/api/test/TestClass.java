// Stand-in for the platform's base of test classes of its own test framework (a JUnit test case).
package gw.api.test;

import gw.pl.util.GWProperties;
import gw.test.TestEnvironment;

import java.io.File;

import junit.framework.TestCase;

public abstract class TestClass extends TestCase {
  protected TestClass() {
  }

  protected TestClass(String name) {
    super(name);
  }

  /** The environment the class runs in unless a suite gives another. */
  public TestEnvironment createDefaultEnvironment() {
    return new TestEnvironment();
  }

  public File getTestResultsDir() {
    String dir = GWProperties.instance().getProperty("junit.results.dir");
    return dir == null ? new File("/tmp") : new File(dir);
  }
}
