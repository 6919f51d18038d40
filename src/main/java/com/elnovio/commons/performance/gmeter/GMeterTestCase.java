/*
 * Runs a whole load test as a JUnit test. execute first ramps up: it creates one GMeterTest thread
 * per configured thread of each test configuration, shuffles them, then starts them one by one,
 * waiting for each to be ready and pacing starts by the ramp-up delay. It then activates looping,
 * joins every thread, throws any failure recorded on the shared GMeterRunMonitor, and checks the
 * run lasted long enough. For load jobs, phase start times are kept in an ordered JSON object and
 * rewritten to a file after each phase begins.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.testharness.AbstractPerfAction;
import com.elnovio.testharness.GosuAwareSuiteUtil;
import com.elnovio.testharness.PerfActionLoggers;

import gw.pl.util.GWProperties;
import gw.testharness.JUnitRunnerHacks;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestSuite;

import org.json.JSONObject;

/**
 * GMeterTestCase is a JUnit test case. This gives some extra handling when running from inside JUnit.
 */
@ProductUnderTest( ProductType.ALL )
public final class GMeterTestCase extends AbstractPerfAction {

  /**
   * Filled with the target server host and port, e.g. host app1 and port 8080 give
   * gmeter-timestamps-app1-8080.json.
   */
  public static final String TIMESTAMP_FILENAME_TEMPLATE = "gmeter-timestamps-%s-%d.json";

  /**
   * Each phase has a readable date string and an epoch-millisecond twin; keys are written in this
   * declaration order.
   */
  public static final String TIMESTAMP_RAMPUP_START = "rampup-start";
  public static final String TIMESTAMP_RAMPUP_START_MILLIS = "rampup-start-millis";

  public static final String TIMESTAMP_MAIN_TEST_START = "main-test-start";
  public static final String TIMESTAMP_MAIN_TEST_START_MILLIS = "main-test-start-millis";

  public static final String TIMESTAMP_RAMPDOWN_START = "rampdown-start";
  public static final String TIMESTAMP_RAMPDOWN_START_MILLIS = "rampdown-start-millis";

  /**
   * Matches an absolute path ending in digits after its last slash; group 1 keeps everything up to
   * that slash, so /results/run/3 becomes /results/run/.
   */
  public static Pattern RESULT_DIR_WITH_INDEX_SUFFIX_PATTERN = Pattern.compile("(/.*/)\\d+$");

  private JSONObject timestampsJSON;

  public GMeterTestCase(String name) {
    super(name);
    initTimestamps();
  }

  private void initTimestamps() {
    Map orderedTimestampsMap = new LinkedHashMap<>();
    timestampsJSON = new JSONObject(orderedTimestampsMap) {
      public Iterator sortedKeys() {
        // keep the insertion order of the keys when the JSON gets written out with toString(2)
        return orderedTimestampsMap.keySet().iterator();
      }
    };

    // All six keys are inserted here with placeholder values, so every write of the file lists
    // every phase, including those not reached yet.
    timestampsJSON.put(TIMESTAMP_RAMPUP_START, "");
    timestampsJSON.put(TIMESTAMP_RAMPUP_START_MILLIS, 0L);

    timestampsJSON.put(TIMESTAMP_MAIN_TEST_START, "");
    timestampsJSON.put(TIMESTAMP_MAIN_TEST_START_MILLIS, 0L);

    timestampsJSON.put(TIMESTAMP_RAMPDOWN_START, "");
    timestampsJSON.put(TIMESTAMP_RAMPDOWN_START_MILLIS, 0L);
  }

  private void markRampUpTimestamp() {
    // One Date supplies both fields, so the string and millisecond values of a phase always agree.
    Date now = new Date();
    timestampsJSON.put(TIMESTAMP_RAMPUP_START, now.toString());
    timestampsJSON.put(TIMESTAMP_RAMPUP_START_MILLIS, now.getTime());
  }

  private void markMainTestTimestamp() {
    Date now = new Date();
    timestampsJSON.put(TIMESTAMP_MAIN_TEST_START, now.toString());
    timestampsJSON.put(TIMESTAMP_MAIN_TEST_START_MILLIS, now.getTime());
  }

  private void markRampDownTimestamp() {
    Date now = new Date();
    timestampsJSON.put(TIMESTAMP_RAMPDOWN_START, now.toString());
    timestampsJSON.put(TIMESTAMP_RAMPDOWN_START_MILLIS, now.getTime());
  }

  /**
   * The test has no time limit.
   */
  @Override
  protected long getTestWaitTimeMillis() {
    return Long.MAX_VALUE;
  }

  public void testExecute() throws Throwable {
    // Delegates to execute with the job configuration and GTL writer supplied by
    // GMeterDependencies.
    execute(GMeterDependencies.getJobConfiguration(), GMeterDependencies.getGtlWriter());
  }

  public static TestSuite constructTestSuite() {
    JUnitRunnerHacks.setDoTeardownDependencies(true);
    // The web app context root property is set before Gosu repositories are registered; the
    // returned suite holds only this class.
    GWProperties.instance().setProperty("perf.webapp.context.root", GMeterDependencies.getProductWarDir());
    GosuAwareSuiteUtil suiteUtil = new GosuAwareSuiteUtil();
    suiteUtil.setNotInHarness(true);
    suiteUtil.registerGosuRepositories();
    suiteUtil.addClassToSuite(GMeterTestCase.class);
    return suiteUtil.getJunitSuite();
  }

  public void execute(PerfJobConfigurationImpl jobConfiguration, Writer gtlWriter) throws Throwable {
    GMeterRunMonitor runMonitor = new GMeterRunMonitor();
    // Taken before ramp-up, so the measured duration includes ramp-up time.
    long startTime = System.currentTimeMillis();

    PerfActionLoggers.FRAMEWORK.info("[ramp up] Starting rampup for {} seconds...", jobConfiguration.getRampUp());
    markRampUpTimestamp();
    // The file is rewritten after each mark, so it reflects the last phase reached even if the run
    // later fails.
    writeLoadTestTimestampsToResultDir(jobConfiguration);
    // Returns only after every thread has been started and has finished its setup.
    rampup(jobConfiguration, gtlWriter, runMonitor);

    PerfActionLoggers.FRAMEWORK.info("[main test] Starting main test, duration {} seconds...",jobConfiguration.getTestDurationSeconds());
    markMainTestTimestamp();
    writeLoadTestTimestampsToResultDir(jobConfiguration);
    // Looping starts only once all threads are ready, which ends ramp-up.
    startTiming(jobConfiguration);

    PerfActionLoggers.FRAMEWORK.info("[main test] Waiting for main test to finish...");
    waitForThreads(jobConfiguration);
    PerfActionLoggers.FRAMEWORK.info("[main test] Main test Finished!");
    markRampDownTimestamp();
    writeLoadTestTimestampsToResultDir(jobConfiguration);

    long endTime = System.currentTimeMillis();

    // A recorded failure is thrown only after every thread has been joined, and then the duration
    // check is skipped.
    if (runMonitor.hasFailed()) {
      throw runMonitor.getFailureReason();
    }

    assertTestTookAsLongAsExpected(jobConfiguration, endTime - startTime);
  }

  private void writeLoadTestTimestampsToResultDir(PerfJobConfigurationImpl jobConfiguration) throws IOException {
    if(jobConfiguration.getIsLoadJob()) {
      Path timestampFilePath = getTimestampsFilePath(jobConfiguration);
      PerfActionLoggers.FRAMEWORK.info("[writeLoadTestTimestampsToResultDir] timestamp file: {}", timestampFilePath.toString());
      // Each write replaces the whole file with the JSON indented by two spaces, encoded in the
      // platform default charset.
      Files.write(timestampFilePath, timestampsJSON.toString(2).getBytes());
    }
  }

  protected static Path getTimestampsFilePath(PerfJobConfigurationImpl jobConfiguration) {
    String resultDir = jobConfiguration.getResultDir();

    Matcher resultDirSuffxPatternMatcher = RESULT_DIR_WITH_INDEX_SUFFIX_PATTERN.matcher(resultDir);
    // Indexed result directories share their parent for the timestamp file; a directory that does
    // not match is used as is.
    String timestampDir = resultDirSuffxPatternMatcher.matches() ? resultDirSuffxPatternMatcher.group(1) : resultDir;
    PerfActionLoggers.FRAMEWORK.info("[getTimestampsFilePath] timestamp directory: {}", timestampDir);

    String targetAppServerHostName = jobConfiguration.getServerHostName();
    int port = jobConfiguration.getServerPort();
    // With the template, /results/run/3 on host app1 port 8080 gives
    // /results/run/gmeter-timestamps-app1-8080.json.
    return Paths.get(timestampDir, String.format(TIMESTAMP_FILENAME_TEMPLATE, targetAppServerHostName, port));
  }

  private void assertTestTookAsLongAsExpected(PerfJobConfigurationImpl jobConfiguration, long timeTaken) {
    int testDuration = jobConfiguration.getTestDurationSeconds();
    // A duration of zero or less skips the check.
    if (testDuration > 0) {
      int totalRampup = computeTotalRampup(jobConfiguration);
      // Duration is converted from seconds to milliseconds while the ramp-up total is added
      // unscaled: 60 seconds with a ramp-up total of 7000 expects at least 67000 ms.
      int expectedTestDuration = (testDuration * 1000) + totalRampup;
      if (timeTaken < expectedTestDuration) {
        throw new IllegalStateException("Expected the actions to run for " + testDuration + " " +
          "seconds plus rampup, but they ran for only " + timeTaken + " milliseconds.");
      }
    }
  }

  private int computeTotalRampup(PerfJobConfigurationImpl jobConfiguration) {
    int rampupPerThread = jobConfiguration.getRampUp();
    int totalRampup = 0;
    for (PerfTestConfigurationImpl testConfiguration : jobConfiguration.getTestConfigurations()) {
      // Sums thread count times the per-thread ramp-up value, e.g. configurations with 10 and 4
      // threads and ramp-up 500 give 7000.
      totalRampup += testConfiguration.getThreadCount() * rampupPerThread;
    }
    return totalRampup;
  }

  private void rampup(PerfJobConfigurationImpl jobConfiguration,
                      Writer gtlWriter,
                      GMeterRunMonitor runMonitor) throws InterruptedException, IOException {
    List<GMeterTest> allTestThreads = new ArrayList<>();
    // Thread groups are numbered from 1 in configuration order and passed to each thread's
    // listener.
    int threadGroup = 1;
    PerfActionLoggers.FRAMEWORK.info("[ramp up] starting test configurations loop... configuration size : {}",jobConfiguration.getTestConfigurations().size());
    for (PerfTestConfigurationImpl testConfiguration : jobConfiguration.getTestConfigurations()) {
      // Create a batch of test threads. Because we add all of them to a list and only start them after creating
      // all of them, we avoid the case where we're a bit slow creating one of the test instances, and another
      // test thread gets ahead of it.
      PerfActionLoggers.FRAMEWORK.info("[ramp up] threadGroup : " + threadGroup);
      int threadMin = testConfiguration.getThreadMin();
      PerfActionLoggers.FRAMEWORK.info("[ramp up] starting thread count loop, thread count : {}",testConfiguration.getThreadCount());
      for (int i = 0; i < testConfiguration.getThreadCount(); i++) {
        // Thread numbers run from threadMin upward, so threadMin 5 with 3 threads gives 5, 6 and
        // 7.
        allTestThreads.add(createTestThread(testConfiguration, threadGroup, threadMin + i, gtlWriter, runMonitor));
      }
      threadGroup++;
    }
    // Now we have a full list of all the test threads. Now we will shuffle them.
    Collections.shuffle(allTestThreads);
    // Shuffling interleaves the configurations, so start order no longer follows configuration
    // order.
    for (GMeterTest test : allTestThreads) {
      startTestThread(test, jobConfiguration);
    }
  }

  private GMeterTest createTestThread(PerfTestConfigurationImpl testConfiguration,
                                      int threadGroup,
                                      int threadNumber,
                                      Writer gtlWriter,
                                      GMeterRunMonitor runMonitor) {
    // Each thread gets its own listener keyed by result dir, short action name, group and thread
    // number; all share the GTL writer.
    IPerfEventListener listener = new PerfEventListenerImpl(testConfiguration.getJobConfiguration().getResultDir(),
        GMeterUtil.getShortPerfActionNameFromFullyQualifiedName(testConfiguration.getScriptFilename()),
        threadGroup, threadNumber, gtlWriter);
    GMeterTest test = new GMeterTest(testConfiguration, threadNumber, GMeterDependencies.getLoadHostNumber(), listener, runMonitor);
    // Registering the thread with its configuration lets joinWithThreads wait for it later.
    testConfiguration.addThread(test);
    return test;
  }

  private void startTestThread(GMeterTest testThread, PerfJobConfigurationImpl jobConfiguration) throws InterruptedException {
    long startTime = System.currentTimeMillis();
    PerfActionLoggers.FRAMEWORK.info("[start thread] wait to be ready..., thread {} ", testThread.getName() );
    // Each thread is started and awaited before the next, so only one thread is in setup at a
    // time.
    testThread.start();
    PerfActionLoggers.FRAMEWORK.info("[start thread] wait to be ready...");
    testThread.waitToBeReady();
    PerfActionLoggers.FRAMEWORK.info("[start thread] done wait to be ready. thread {}", testThread.getName() );
    long endTime = System.currentTimeMillis();
    if ( jobConfiguration.getRampUp() > 0 ) {
      PerfActionLoggers.FRAMEWORK.info("[ramp up] rampup time is {}, sleeping...",jobConfiguration.getRampUp());
      // Setup time counts against the delay: a ramp-up of 1000 with 300 ms of setup sleeps 700 ms,
      // and setup of 1200 ms sleeps not at all.
      int rampUpLeft = jobConfiguration.getRampUp() - (int) (endTime - startTime);
      if ( rampUpLeft > 0 ) {
        Thread.sleep( rampUpLeft );
      }
    }
  }

  private void startTiming(PerfJobConfigurationImpl jobConfiguration) {
    // Called only after ramp-up, when every thread has finished setup.
    jobConfiguration.activateLooping();
  }

  private void waitForThreads(PerfJobConfigurationImpl jobConfiguration) throws InterruptedException {
    for (PerfTestConfigurationImpl testConfiguration : jobConfiguration.getTestConfigurations()) {
      // Joins configuration by configuration, so this returns only when every thread of every
      // configuration has ended.
      testConfiguration.joinWithThreads();
    }
  }
}
