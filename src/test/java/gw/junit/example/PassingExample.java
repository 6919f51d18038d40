package gw.junit.example;

import com.elnovio.testharness.SuiteUtil;

import gw.testharness.TestBase;

import junit.framework.Test;

/** A hand-made test for the README's Ant run (build.xml beside the formatter test): it passes and logs a line. */
public class PassingExample extends TestBase {
  public PassingExample(String name) {
    super(name);
  }

  public static Test suite() {
    SuiteUtil suiteUtil = new SuiteUtil();
    suiteUtil.addTestSuite(PassingExample.class);
    return suiteUtil.getTestSuite();
  }

  public void testSum() {
    // The logged line reads "sum is 2".
    System.out.println("sum is " + (1 + 1));
    assertThat(1 + 1).isEqualTo(2);
  }
}
