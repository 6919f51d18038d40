/*
 * Runs Fixture with JUnitCore and uses the shared EVENTS list as a call trace. The trace shows the
 * order of the hooks of the Recorded annotation's tag handler and of the fixture's own class
 * hooks. Each hook appends one string: three class set-up events come first, three tear-down
 * events last, and the handler's method events for each test fall in between. The passing test
 * also checks the Jetty server, the run level, and a captured log record's marker, type and MDC.
 * Afterwards the test checks the failure message and that the server was stopped.
 */
package gw.testharness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnovio.pl.system.server.InitTab;
import com.elnovio.testharness.TestGWServerJettyServer;
import com.elnovio.testharness.taghandlers.EachMethodTagHandler;
import com.elnovio.testharness.taghandlers.EnvironmentTagHandler;
import gw.api.intentionallogging.IntentionalLoggingTestUtils;
import gw.logging.LogLevel;
import gw.pl.logging.LogMessageParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * A TestBase class run directly under JUnit: the class is set up once before its first test and torn down once
 * after its last, its annotation's tag handler runs around the class and each method, the server starts on Jetty
 * for the class and stops after it, and fest-style assertThat passes or fails the test with its message.
 */
public class TestBaseLifecycleTest {
  /**
   * Static because JUnit creates separate instances of the fixture for each test; it is cleared
   * before the run so only this run's events are counted.
   */
  static final List<String> EVENTS = new ArrayList<String>();

  @Test
  public void runsTheClassLifecycleTheHandlersAndTheServer() throws Exception {
    System.setProperty("junit.results.dir", Files.createTempDirectory("results").toString());
    EVENTS.clear();

    Result result = JUnitCore.runClasses(Fixture.class);

    assertEquals(2, result.getRunCount());
    assertEquals(1, result.getFailureCount());
    assertEquals("testFails", result.getFailures().get(0).getDescription().getMethodName());
    // The assertion description appears in brackets, and the differing digit is bracketed inside
    // the expected and actual values.
    assertEquals("[the answer] expected:<4[2]> but was:<4[1]>", result.getFailures().get(0).getMessage());
    // 11 = 3 set-up events + 3 for testPasses + 2 for testFails + 3 tear-down events.
    assertEquals(11, EVENTS.size());
    assertEquals(Arrays.asList("replaceDependencies", "handler beforeClass", "beforeClass"), EVENTS.subList(0, 3));
    // Test order is not fixed, so each test's events are looked for as a contiguous run anywhere
    // after the first three.
    assertTrue(EVENTS.toString(), Collections.indexOfSubList(EVENTS, Arrays.asList("handler beforeMethod testPasses",
            "testPasses on a server at NODAEMONS", "handler afterMethod testPasses null")) >= 3);
    assertTrue(EVENTS.toString(), Collections.indexOfSubList(EVENTS, Arrays.asList("handler beforeMethod testFails",
            "handler afterMethod testFails ComparisonFailure")) >= 3);
    assertEquals(Arrays.asList("afterClass", "handler afterClass", "restoreDependencies"), EVENTS.subList(8, 11));
    // Checked through a new TestGWServerJettyServer, the same way testPasses finds the running
    // server.
    assertTrue("Jetty stopped", new TestGWServerJettyServer().getServer().isStopped());
    assertNull("the server's URL is gone", System.getProperty("gw.px.url"));
  }

  /**
   * Runtime retention lets the harness read the annotation and its TagHandler by reflection during
   * the run.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @TagHandler(RecordingTagHandler.class)
  public @interface Recorded {
  }

  public static class RecordingTagHandler implements EnvironmentTagHandler, EachMethodTagHandler {
    public void replaceDependencies(TestBase test) {
      EVENTS.add("replaceDependencies");
    }

    public void restoreDependencies(TestBase test) {
      EVENTS.add("restoreDependencies");
    }

    public Priority getPriority() {
      return Priority.NORMAL;
    }

    public void beforeClass(TestBase test) {
      EVENTS.add("handler beforeClass");
    }

    public void beforeMethod(TestBase test) {
      EVENTS.add("handler beforeMethod " + test.getName());
    }

    public void afterMethod(TestBase test, Throwable rootCause) {
      // Records only the root cause's simple class name, or null after a pass, so the trace
      // compares as plain strings.
      EVENTS.add("handler afterMethod " + test.getName() + " " + (rootCause == null ? null : rootCause.getClass().getSimpleName()));
    }

    public void afterClass(TestBase testBase) {
      EVENTS.add("handler afterClass");
    }
  }

  @Recorded
  public static class Fixture extends TestBase {
    public Fixture(String name) {
      super(name);
    }

    @Override
    protected void beforeClass() throws Exception {
      super.beforeClass();
      EVENTS.add("beforeClass");
    }

    @Override
    protected void afterClass() throws Exception {
      EVENTS.add("afterClass");
      super.afterClass();
    }

    public void testPasses() {
      TestGWServerJettyServer server = new TestGWServerJettyServer();
      assertThat(server.getServer().isStarted()).isTrue();
      assertThat(getTestEnvironment().getAppServerURL()).endsWith(":" + server.getPort() + "/px");
      EVENTS.add("testPasses on a server at " + InitTab.getInstance().getRunLevel());
      // a captured record carries the marker, the arguments and the MDC of its log call
      Logger log = LoggerFactory.getLogger("h14.capture");
      Marker marker = MarkerFactory.getMarker("PAYMENT");
      LogMessageParams params = new LogMessageParams();
      params.asMap().put("eventType", "paid");
      // The level is set to INFO before capture starts, so the info call below is recorded.
      setLoggerLevel(log, LogLevel.INFO);
      CapturingLogger capture = startLogCapture(log);
      // The MDC entry exists only around the log call, so the context check below shows the value
      // was taken when the call was made.
      MDC.put("user", "ann");
      log.info(marker, "paid {}", params);
      MDC.remove("user");
      // Exactly one captured record carries the marker; the next two checks require its type to be
      // paid and its context to hold the user entry.
      IntentionalLoggingTestUtils.assertCapturedLogsForElement(capture, marker, 1);
      IntentionalLoggingTestUtils.assertCapturedLogsForElementWithType(capture, marker, "paid", 1);
      IntentionalLoggingTestUtils.assertAllCapturedLogsForElementContainsDataInContext(capture, marker, "user", "ann");
    }

    public void testFails() {
      assertThat(41).as("the answer").isEqualTo(42);
    }
  }
}
