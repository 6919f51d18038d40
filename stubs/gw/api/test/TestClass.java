// Stand-in for the platform's base of the test classes of its own test framework: a PLTestClass (the harness's
// lifecycle over gw.test.TestClass) of the application of Version.
package gw.api.test;

import gw.pl.util.GWProperties;
import gw.test.TestEnvironment;

import java.io.File;

import com.elnovio.pl.system.server.Version;

import gw.testharness.v3.PLTestClass;

public abstract class TestClass extends PLTestClass {
  protected TestClass() {
  }

  protected TestClass(String name) {
    super(name);
  }

  private boolean _runningForCoverageTool;

  /** A test class run for a code coverage tool (which needs no server of its own). */
  protected TestClass(String name, boolean runningForCoverageTool) {
    super(name);
    _runningForCoverageTool = runningForCoverageTool;
  }

  public boolean isRunningForCoverageTool() {
    return _runningForCoverageTool;
  }

  /** The application code, which names its server URL property gw.&lt;code&gt;.url. */
  public String getAppName() {
    return Version.getAppCode();
  }

  public String getFullAppName() {
    return Version.getAppName();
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
