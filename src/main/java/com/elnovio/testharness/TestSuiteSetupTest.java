/*
 * Checks the order in which the harness runs suite-level and per-test setup and teardown, using
 * static counters that all three test instances share. The suite built by suite() runs test1,
 * test2 and test3 in that order. setupData must run once before any test and teardownData once
 * after all three. Each setUp, test and tearDown asserts exactly how many earlier steps have run,
 * so any skipped, repeated or reordered hook makes an assertion fail.
 */
package com.elnovio.testharness;

import junit.framework.Test;

public class TestSuiteSetupTest extends AbstractGWTest {

  /**
   * The counters are static because each test method runs on its own instance, and only shared
   * state can record what the other instances did.
   */
  public static int SUITE_SETUP_COUNT = 0;
  public static int SUITE_TEARDOWN_COUNT = 0;
  public static int SETUP_COUNT = 0;
  public static int TEARDOWN_COUNT = 0;
  public static int TEST_COUNT = 0;

  public TestSuiteSetupTest(String testName) {
    super(testName);
  }

  /**
   * The tests are added in a fixed order because each test method asserts the exact counter values
   * left by the tests before it.
   */
  public static Test suite() {
    SuiteUtil suiteutil = new SuiteUtil();
    suiteutil.addTest(new TestSuiteSetupTest("test1"));
    suiteutil.addTest(new TestSuiteSetupTest("test2"));
    suiteutil.addTest(new TestSuiteSetupTest("test3"));
    return suiteutil.getTestSuite();
  }

  protected void systemSetup() throws Exception {
    assertTrue(SETUP_COUNT == 0);
    assertTrue(TEST_COUNT == 0);
    assertTrue(TEARDOWN_COUNT == 0);
    assertTrue(SUITE_SETUP_COUNT == 0);
    assertTrue(SUITE_TEARDOWN_COUNT == 0);
  }

  @Override
  public void setupData() throws Exception {
    super.setupData();
    assertTrue(SETUP_COUNT == 0);
    assertTrue(TEST_COUNT == 0);
    assertTrue(TEARDOWN_COUNT == 0);
    assertTrue(SUITE_SETUP_COUNT == 0);
    assertTrue(SUITE_TEARDOWN_COUNT == 0);
    SUITE_SETUP_COUNT++;
  }

  @SuppressWarnings({"AssertEqualsBetweenInconvertibleTypes"})
  @Override
  public void teardownData() throws Exception {
    // Suite-level teardown: all three tests must have finished their setUp, body and tearDown (3
    // each) before this runs, and suite setup must have run exactly once.
    assertTrue(SETUP_COUNT == 3);
    assertTrue(TEST_COUNT == 3);
    assertTrue(TEARDOWN_COUNT == 3);
    assertTrue(SUITE_SETUP_COUNT == 1);
    assertTrue(SUITE_TEARDOWN_COUNT == 0);
    SUITE_TEARDOWN_COUNT++;
    super.teardownData();
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Before the increment, setups equal finished tests; for example, before test2 both are 1.
    assertTrue(SETUP_COUNT == TEST_COUNT);
    assertTrue(TEARDOWN_COUNT == TEST_COUNT);
    assertTrue(SUITE_SETUP_COUNT == 1);
    assertTrue(SUITE_TEARDOWN_COUNT == 0);
    SETUP_COUNT++;
  }

  @Override
  protected void tearDown() throws Exception {
    assertTrue(SETUP_COUNT == TEST_COUNT);
    // By now the test body has raised TEST_COUNT, so tearDown lags it by one until the increment
    // below; for example, after test1 that is 1 test and 0 teardowns.
    assertTrue(TEARDOWN_COUNT == TEST_COUNT - 1);
    assertTrue(SUITE_SETUP_COUNT == 1);
    assertTrue(SUITE_TEARDOWN_COUNT == 0);
    TEARDOWN_COUNT++;
    super.tearDown();
  }

  public void test1() {
    // The expected values step up by one for each earlier test, so test2 and test3 depend on
    // running after test1.
    assertTrue(SETUP_COUNT == 1);
    assertTrue(TEST_COUNT == 0);
    assertTrue(TEARDOWN_COUNT == 0);
    assertTrue(SUITE_SETUP_COUNT == 1);
    assertTrue(SUITE_TEARDOWN_COUNT == 0);
    TEST_COUNT++;
  }

  public void test2() {
    assertTrue(SETUP_COUNT == 2);
    assertTrue(TEST_COUNT == 1);
    assertTrue(TEARDOWN_COUNT == 1);
    assertTrue(SUITE_SETUP_COUNT == 1);
    assertTrue(SUITE_TEARDOWN_COUNT == 0);
    TEST_COUNT++;
  }

  public void test3() {
    assertTrue(SETUP_COUNT == 3);
    assertTrue(TEST_COUNT == 2);
    assertTrue(TEARDOWN_COUNT == 2);
    assertTrue(SUITE_SETUP_COUNT == 1);
    assertTrue(SUITE_TEARDOWN_COUNT == 0);
    TEST_COUNT++;
  }
}
