package gw.testharness.remote;

import gw.test.TestEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * The environment of a suite whose tests run on a server: each test goes as a request to the server's remote test
 * servlet at the URL ({@code <url>/<test class>?method=<test>}), which runs it there and answers with what it printed
 * and JUnit's report; the report gives the test's outcome here. The server holds the environment the suite was
 * given, so this side only initializes the type system through it, to find the tests.
 */
public class RemoteForwardingTestEnvironment extends TestEnvironment {
  /**
   * Matches JUnit's summary of a failed run, such as "Tests run: 1,  Failures: 1,  Errors: 0". A
   * passing run prints "OK (1 test)" instead.
   */
  private static final Pattern COUNTS = Pattern.compile("Tests run: (\\d+),\\s+Failures: (\\d+),\\s+Errors: (\\d+)");

  private final String _url;
  private final TestEnvironment _environment;

  public RemoteForwardingTestEnvironment(String url, TestEnvironment environment) {
    // One trailing slash is dropped so that the paths appended later do not get a double slash.
    // For example, "x/" becomes "x".
    _url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    _environment = environment;
  }

  @Override
  public void initializeTypeSystem() {
    _environment.initializeTypeSystem();
  }

  /**
   * The server must have reached its starting run level before the suite runs.
   */
  @Override
  public void beforeTestSuite() {
    String started;
    try {
      // After trimming, any answer other than "true" counts as not started.
      started = get(_url + "/isStarted").trim();
    } catch (IOException e) {
      throw new IllegalStateException("The server at " + _url + " does not answer: " + e, e);
    }
    if (!"true".equals(started)) {
      throw new IllegalStateException("The server at " + _url + " has not reached its starting run level");
    }
  }

  @Override
  public void runTest(Test test, TestResult result) {
    if (test instanceof TestSuite) {
      // Suites are walked here so that each test case goes to the server on its own. The walk
      // stops once the result asks to stop.
      for (Enumeration<Test> tests = ((TestSuite) test).tests(); tests.hasMoreElements() && !result.shouldStop(); ) {
        runTest(tests.nextElement(), result);
      }
    } else if (test instanceof TestCase) {
      runRemotely((TestCase) test, result);
    } else {
      // Tests that are neither suites nor test cases run locally.
      test.run(result);
    }
  }

  private void runRemotely(TestCase test, TestResult result) {
    // endTest in the finally block pairs with this call, so listeners see every test end, also
    // after an error.
    result.startTest(test);
    try {
      // The test name is URL-encoded as a query value. The class name goes into the path
      // unchanged.
      String report = get(_url + "/" + test.getClass().getName() + "?method=" + URLEncoder.encode(test.getName(), "UTF-8"));
      System.out.print(report);
      Matcher counts = COUNTS.matcher(report);
      if (counts.find()) {
        // Errors are checked before failures, so a report with both is recorded only as an error.
        if (Integer.parseInt(counts.group(3)) > 0) {
          result.addError(test, new RuntimeException("The test failed on the server " + _url + ":\n" + report));
        } else if (Integer.parseInt(counts.group(2)) > 0) {
          result.addFailure(test, new AssertionFailedError("The test failed on the server " + _url + ":\n" + report));
        }
      } else if (!report.contains("OK (1 test)")) {
        result.addError(test, new IllegalStateException("No test report from the server " + _url + ":\n" + report));
      }
    } catch (IOException e) {
      // An unreachable server or a non-200 answer marks only this test as an error; the suite goes
      // on.
      result.addError(test, e);
    } finally {
      result.endTest(test);
    }
  }

  private static String get(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      // Any status other than 200 is an error, and the body is not read.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
      }
      try (InputStream in = connection.getInputStream()) {
        // The answer is decoded as UTF-8, whatever charset the response declares.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } finally {
      // The connection is closed also when reading fails or the status is refused.
      connection.disconnect();
    }
  }
}
