package com.elnovio.testharness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.testharness.suitesample.ArithmeticTest1;
import com.elnovio.testharness.suitesample.GreetingTest1;
import com.elnovio.testharness.suitesample.SampleSuite;

import gw.test.ITestMetadata;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * A suite of the harness (NewTestElnovioSuite with its SuiteUtil) finds the hand-made test classes of a package on
 * the class path and runs them under JUnit, each class set up once through the suite's first and last flags;
 * gs.suite.tests keeps the named classes only, and a split run takes its partition of the classes.
 */
public class SuiteUtilTest {
  @Test
  public void runsTheTestClassesOfThePackage() {
    // The counters are static, so they are reset to count this run only.
    ArithmeticTest1.classSetups = 0;
    GreetingTest1.classSetups = 0;

    Result result = JUnitCore.runClasses(SampleSuite.class);

    // 4 tests across the two classes, only testGreeting failing. Each class is set up once
    // although it has several tests.
    assertEquals(4, result.getRunCount());
    assertEquals(1, result.getFailureCount());
    assertEquals("testGreeting", result.getFailures().get(0).getDescription().getMethodName());
    assertEquals(1, ArithmeticTest1.classSetups);
    assertEquals(1, GreetingTest1.classSetups);
  }

  @Test
  public void aDirectlyLaunchedClassWhoseLastTestIsSkippedIsTornDownAndSetUpAgain() throws Throwable {
    // Resets AbstractTest's shared state, so the direct runs below start with no class set up.
    AbstractTest.cleanupAbstractTest();
    ArithmeticTest1.classSetups = 0;
    ArithmeticTest1 product = new ArithmeticTest1("testProduct");
    // shouldNotRunTest returning true makes testProduct a skipped test.
    product.addAllMetadata(Collections.<ITestMetadata>singletonList(new ITestMetadata() {
      public String getName() { return "skip"; }
      public Map<String, String> getAttributes() { return Collections.emptyMap(); }
      public boolean shouldNotRunTest() { return true; }
    }), false);
    new ArithmeticTest1("testSum").runBare();
    product.runBare();
    // the class ended with the skipped test, so its next run sets it up again
    new ArithmeticTest1("testSum").runBare();
    assertEquals(2, ArithmeticTest1.classSetups);
  }

  @Test
  public void keepsTheClassesNamedByGsSuiteTests() {
    System.setProperty("gs.suite.tests", "com.elnovio.testharness.suitesample.GreetingTest1, com.elnovio.Other");
    try {
      // com.elnovio.Other is no class of this suite, so the 2 test cases are GreetingTest1's
      // alone.
      assertEquals(2, SampleSuite.suite().countTestCases());
    } finally {
      System.clearProperty("gs.suite.tests");
    }
  }

  @Test
  public void aSplitRunTakesItsPartition() throws Exception {
    // Partition 1 of 2 runs in a separate JVM, so the split properties never reach this JVM's
    // suites.
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dsplit.num=2", "-Dsplit.partition=1",
        "-cp", System.getProperty("java.class.path"), "junit.textui.TestRunner", SampleSuite.class.getName())
        .redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    process.waitFor();

    // The 2 classes are counted before the split. The partition then runs 2 tests.
    assertTrue(out, out.contains("=== JUNIT SUITE : 2 test classes before split ==="));
    assertTrue(out, out.contains("=== JUNIT SUITE : 2 tests  ==="));
    assertTrue(out, out.contains("Tests run: 2,  Failures: 0,  Errors: 1"));
  }
}
