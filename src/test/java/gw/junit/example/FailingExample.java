package gw.junit.example;

import com.elnovio.testharness.SuiteUtil;

import gw.testharness.KnownBreak;
import gw.testharness.TestBase;

import junit.framework.Test;

/** A hand-made test for the README's Ant run: one test fails, one known break fails too and is reported skipped. */
public class FailingExample extends TestBase {
  public FailingExample(String name) {
    super(name);
  }

  public static Test suite() {
    SuiteUtil suiteUtil = new SuiteUtil();
    suiteUtil.addTestSuite(FailingExample.class);
    return suiteUtil.getTestSuite();
  }

  public void testGreeting() {
    System.err.println("checking the greeting");
    assertThat("hello " + "world").as("greeting").isEqualTo("hello, world");
  }

  @KnownBreak(jira = "PL-1234")
  public void testKnownBreak() {
    fail("broken until PL-1234 is fixed");
  }
}
