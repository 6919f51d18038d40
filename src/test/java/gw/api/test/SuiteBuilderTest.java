package gw.api.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.testharness.TestGWServerJettyServer;

import gw.api.test.suitesample.SampleTestClass;
import gw.testharness.v3.PLSuite;

import junit.framework.TestFailure;
import junit.framework.TestResult;

import org.junit.Test;

/**
 * SuiteBuilder collects the tests of a base class from the class path: without a suite name those that carry no
 * Suites annotation, with one those of that suite. With the remote suite URL set, each test runs in the server.
 */
public class SuiteBuilderTest {
  @Test
  public void runsTheTestsOfTheBaseClass() {
    // Of the SampleTestClass subclasses, only CheckoutTest1 carries no Suites annotation.
    // NightlyTest1 belongs to a suite and UnrelatedTest1 has another base, so 2 tests run with 1
    // failure.
    TestResult result = junit.textui.TestRunner.run(new SuiteBuilder(SampleTestClass.class).build());

    assertEquals(2, result.runCount());
    assertEquals(1, result.failureCount());
    assertEquals("discount expected:<90> but was:<91>", result.failures().nextElement().exceptionMessage());
  }

  @Test
  public void aSuiteNameTakesTheTestsOfThatSuite() {
    // Only NightlyTest1 belongs to the nightly suite.
    assertEquals(1, new SuiteBuilder(SampleTestClass.class).withSuiteName("nightly").build().countTestCases());
  }

  @Test
  public void runsTheTestsInTheServerAtTheRemoteSuiteUrl() throws Exception {
    TestGWServerJettyServer server = new TestGWServerJettyServer();
    server.start();
    // Set after start(), because the port is known only then.
    System.setProperty(PLSuite.REMOTE_TEST_URL_PROP, "http://localhost:" + server.getPort() + "/px/RemoteTestServlet");
    try {
      TestResult result = junit.textui.TestRunner.run(new SuiteBuilder(SampleTestClass.class).build());

      assertEquals(2, result.runCount());
      assertEquals(1, result.failureCount());
      TestFailure failure = result.failures().nextElement();
      assertTrue(failure.exceptionMessage(), failure.exceptionMessage().startsWith("The test failed on the server http://localhost:"));
      assertTrue(failure.exceptionMessage(), failure.exceptionMessage().contains("discount expected:<90> but was:<91>"));
    } finally {
      // Cleared and the server stopped even on failure, so later tests don't run their suites
      // against the server.
      System.clearProperty(PLSuite.REMOTE_TEST_URL_PROP);
      server.shutdown();
    }
  }
}
