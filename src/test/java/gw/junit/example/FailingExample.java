package gw.junit.example;

import com.elnovio.testharness.SuiteUtil;

import gw.testharness.Disabled;
import gw.testharness.KnownBreak;
import gw.testharness.TestBase;

import junit.framework.Test;

/** A hand-made test for the README's Ant run: one test fails; a failing known break and a disabled test (which the
 * harness does not run) are reported skipped. */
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
    // This fails on purpose: "hello " + "world" gives "hello world", which lacks the comma, so the
    // run reports exactly one failure.
    assertEquals("greeting", "hello, world", "hello " + "world");
  }

  /**
   * The body always fails, so the harness reports this test as skipped rather than as a failure.
   */
  @KnownBreak(jira = "PL-1234")
  public void testKnownBreak() {
    fail("broken until PL-1234 is fixed");
  }

  @Disabled(assignee = "ann", reason = "flaky")
  public void testDisabled() {
    fail("flaky");
  }
}
