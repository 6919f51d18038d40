package com.elnovio.testharness;

import com.elnovio.testharness.assertion.AssertionHelperFactory;

import gw.fs.IDirectory;
import gw.test.ITestMetadata;
import gw.test.ITestWithMetadata;
import gw.testharness.Critical;
import gw.testharness.v3.PLTestClassUtil;
import gw.util.GosuClassUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;

import org.fest.assertions.Assertions;
import org.fest.assertions.BooleanAssert;
import org.fest.assertions.CollectionAssert;
import org.fest.assertions.DoubleAssert;
import org.fest.assertions.FileAssert;
import org.fest.assertions.IntAssert;
import org.fest.assertions.ListAssert;
import org.fest.assertions.LongAssert;
import org.fest.assertions.MapAssert;
import org.fest.assertions.ObjectArrayAssert;
import org.fest.assertions.ObjectAssert;
import org.fest.assertions.StringAssert;
import org.fest.assertions.ThrowableAssert;
import org.fest.assertions.BigDecimalAssert;
import org.slf4j.Logger;

/**
 * The JUnit 3 base of the harness's tests. Each test method runs through a test runner (by default a daemon thread
 * with a wait time). The first runnable test method of a class sets the class up (dependencies, then data) and the
 * last one tears it down again; a suite marks those methods with the first/last flags, a class launched directly
 * counts its own test methods. The last test of a suite also ends the suite.
 */
public abstract class AbstractTest extends TestCase implements ITest, ITestWithMetadata {

  /** System property with the time in milliseconds a test method may take before it is reported as hung. */
  public static final String WAIT_TIME_PROPERTY = "gw.test.waittime.millis";
  /**
   * Overridden by the gw.test.waittime.millis system property, in milliseconds.
   */
  private static final long DEFAULT_MILLIS_TO_WAIT = TimeUnit.MINUTES.toMillis(30);

  /** True unless a suite (or the remote redirector) set the first/last flags of the tests. */
  private static boolean _testLaunchedDirectly = true;
  /** Tests of the directly launched class run so far, by class name. */
  private static final Map<String, Integer> _directlyRunTestCounts = new HashMap<String, Integer>();
  /** Tests of the directly launched class skipped so far, by class name. */
  private static final Map<String, Integer> _directlySkippedTestCounts = new HashMap<String, Integer>();
  /** The class whose class setup failed; its other tests fail without running. */
  private static String _classWithFailedSetup;
  private static Throwable _classSetupFailure;
  /** The class of the test class torn down last in this JVM. */
  private static Class<?> _lastTestClass;

  protected ITestRunner _testRunner;
  protected boolean _preferToShutdownServerAfterTest = true;

  private boolean _firstRunnableTestMethodInClass;
  private boolean _lastRunnableTestMethodInClass;
  private Boolean _lastInGWSuite;
  /**
   * Null until this test is counted; after that, the cached values keep the count from advancing
   * twice.
   */
  private Boolean _directFirst;
  private Boolean _directLast;
  private Map<String, Object> _testProperties = new HashMap<String, Object>();
  private final List<ITestMetadata> _metadata = new ArrayList<ITestMetadata>();

  public AbstractTest() {
  }

  public AbstractTest(String name) {
    super(name);
  }

  //------------------------------------------------------------------------------------------------------------------
  // flags set by the suites and the remote redirector
  //------------------------------------------------------------------------------------------------------------------

  public static void setTestLaunchedDirectly(boolean testLaunchedDirectly) {
    _testLaunchedDirectly = testLaunchedDirectly;
  }

  public static boolean isTestLaunchedDirectly() {
    return _testLaunchedDirectly;
  }

  public void setFirstRunnableTestMethodInClass(boolean first) {
    _firstRunnableTestMethodInClass = first;
  }

  public void setLastRunnableTestMethodInClass(boolean last) {
    _lastRunnableTestMethodInClass = last;
  }

  public void setLastInGWSuite(boolean lastInGWSuite) {
    _lastInGWSuite = lastInGWSuite;
  }

  public void setPreferToShutdownServerAfterTest(boolean preferToShutdownServerAfterTest) {
    _preferToShutdownServerAfterTest = preferToShutdownServerAfterTest;
  }

  public boolean getPreferToShutdownServerAfterTest() {
    return _preferToShutdownServerAfterTest;
  }

  /**
   * In direct mode, the first call also counts this test among its class's tests.
   */
  public boolean isFirstRunnableTestInClass() {
    if (_testLaunchedDirectly) {
      countDirectlyLaunchedTest();
      return _directFirst;
    }
    return _firstRunnableTestMethodInClass;
  }

  public boolean isLastRunnableTestInClass() {
    if (_testLaunchedDirectly) {
      countDirectlyLaunchedTest();
      return _directLast;
    }
    return _lastRunnableTestMethodInClass;
  }

  /**
   * A directly launched class is its own suite, so its last test is also the last in the suite.
   */
  public boolean isLastInGWSuite() {
    if (_lastInGWSuite != null) {
      return _lastInGWSuite;
    }
    // An explicit suite flag wins. Otherwise only a directly launched class's last test ends the
    // suite.
    return _testLaunchedDirectly && isLastRunnableTestInClass();
  }

  /**
   * Works out this test's place among the tests of its class that run in this JVM, once per test.
   */
  private void countDirectlyLaunchedTest() {
    if (_directFirst != null) {
      return;
    }
    synchronized (AbstractTest.class) {
      Integer run = _directlyRunTestCounts.get(getClassName());
      Integer skipped = _directlySkippedTestCounts.get(getClassName());
      // index is the number of tests of the class already run. count leaves out the skipped ones.
      // With 3 methods and one skipped, the second run test is last.
      int index = run == null ? 0 : run;
      int count = getSuiteTestCount() - (skipped == null ? 0 : skipped);
      _directFirst = index == 0;
      _directLast = index + 1 >= count;
      // Resets to 0 on the last test, so the class can run again in this JVM from a fresh count.
      _directlyRunTestCounts.put(getClassName(), _directLast ? 0 : index + 1);
      if (_directLast) {
        _directlySkippedTestCounts.remove(getClassName());
      }
    }
  }

  /**
   * Counts a skipped test of a directly launched class; true when it ends the class after a test that ran.
   */
  private boolean skipDirectlyLaunchedTest() {
    synchronized (AbstractTest.class) {
      Integer run = _directlyRunTestCounts.get(getClassName());
      Integer skipped = _directlySkippedTestCounts.get(getClassName());
      int index = run == null ? 0 : run;
      int skippedCount = (skipped == null ? 0 : skipped) + 1;
      // Setting _directFirst also marks the test as counted, so the later isLastInGWSuite check
      // doesn't count it as a run.
      _directFirst = false;
      // With 3 methods and 2 run, this skip ends the class: 2 + 1 >= 3.
      _directLast = index + skippedCount >= getSuiteTestCount();
      if (_directLast) {
        _directlyRunTestCounts.remove(getClassName());
        _directlySkippedTestCounts.remove(getClassName());
      } else {
        _directlySkippedTestCounts.put(getClassName(), skippedCount);
      }
      // When no test of the class ran, its setup never happened, so there is nothing to tear down.
      return _directLast && index > 0;
    }
  }

  /**
   * The number of test methods JUnit runs for this class: public, no parameters, void, named test*.
   */
  protected int getSuiteTestCount() {
    int count = 0;
    List<String> names = new ArrayList<String>();
    // Walks up only while the class is a JUnit Test. A method overridden in a subclass is counted
    // once, by name.
    for (Class c = getClass(); c != null && Test.class.isAssignableFrom(c); c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (Modifier.isPublic(m.getModifiers()) && m.getName().startsWith("test") && m.getParameterTypes().length == 0
                && m.getReturnType().equals(void.class) && !names.contains(m.getName())) {
          names.add(m.getName());
          count++;
        }
      }
    }
    return count;
  }

  public String getClassName() {
    return getClass().getName();
  }

  /** The package of {@link #getClassName()}; the result formatters read it. */
  public String getPackageName() {
    return GosuClassUtil.getPackage(getClassName());
  }

  /**
   * Resets what this class remembers across tests; called when a remote test request is done and at the end of a suite.
   */
  public static synchronized void cleanupAbstractTest() {
    // _lastTestClass is kept, so isLastTestClassInstanceOf still sees the class from before the
    // cleanup.
    _directlyRunTestCounts.clear();
    _directlySkippedTestCounts.clear();
    _classWithFailedSetup = null;
    _classSetupFailure = null;
    _testLaunchedDirectly = true;
  }

  //------------------------------------------------------------------------------------------------------------------
  // properties and metadata
  //------------------------------------------------------------------------------------------------------------------

  public void setTestProperty(String key, Object value) {
    _testProperties.put(key, value);
  }

  public Object getTestProperty(String key) {
    return _testProperties.get(key);
  }

  public void setTestProperties(Map<String, Object> properties) {
    // A copy, so that later changes to the caller's map don't reach the test.
    _testProperties = new HashMap<String, Object>(properties);
  }

  /**
   * Adds metadata; with overwrite false an entry of a name the test already holds is kept.
   */
  public void addAllMetadata(Collection<ITestMetadata> metadata, boolean overwrite) {
    for (ITestMetadata md : metadata) {
      ITestMetadata existing = null;
      for (ITestMetadata m : _metadata) {
        // With several entries of the same name, the last one found is the one replaced.
        if (m.getName().equals(md.getName())) {
          existing = m;
        }
      }
      if (existing == null) {
        _metadata.add(md);
      } else if (overwrite) {
        // Replaces in place, so the metadata keep their order.
        _metadata.set(_metadata.indexOf(existing), md);
      }
    }
  }

  public List<? extends ITestMetadata> getMetadata() {
    return Collections.unmodifiableList(_metadata);
  }

  /**
   * A test runs unless one of its metadata (such as Disabled or InProgress) says not to run it.
   */
  public boolean shouldRun() {
    for (ITestMetadata md : _metadata) {
      if (md.shouldNotRunTest()) {
        return false;
      }
    }
    return true;
  }

  //------------------------------------------------------------------------------------------------------------------
  // environment
  //------------------------------------------------------------------------------------------------------------------

  public TestEnvironment getTestEnvironment() {
    return internalGetTestEnvironment();
  }

  protected TestEnvironment internalGetTestEnvironment() {
    return TestEnvironment.INSTANCE.get();
  }

  public TestDependencyEnvironment getTestDependencyEnvironment() {
    return AbstractTestEnvironment.getTestDependencyEnvironment();
  }

  public Logger getLogger() {
    return getTestEnvironment().getLogger();
  }

  public File getTestResultsDir() {
    return getTestEnvironment().getTestResultsDir();
  }

  public boolean isCritical(Test test) {
    return test.getClass().getAnnotation(Critical.class) != null;
  }

  /**
   * The test class's annotation of the given type (inherited ones included), or null.
   */
  public <T extends java.lang.annotation.Annotation> T getAnnotation(Class<T> annotationClass) {
    return getClass().getAnnotation(annotationClass);
  }

  /**
   * The directory of the test class's package, where its resources sit.
   */
  public IDirectory getResourcePackageAsIDirectory() {
    return PLTestClassUtil.getClassResourcePackageAsIDirectory(getClass());
  }

  /**
   * Iterates, in number order, the files named prefix + number + suffix in the directory pathFrom (and its
   * subdirectories when recursiveLookup is set).
   */
  public Iterator iterateNumberedFiles(String prefix, String extentionSuffix, String pathFrom, boolean recursiveLookup) {
    // Prefix and suffix are quoted, so a dot in them matches only a dot. At least one digit must
    // sit between them.
    Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "(\\d+)" + Pattern.quote(extentionSuffix));
    // Keys are Long, so data2 comes before data10. Files with the same number in different
    // directories are all kept.
    TreeMap<Long, List<File>> found = new TreeMap<Long, List<File>>();
    collectNumberedFiles(new File(pathFrom), pattern, recursiveLookup, found);
    List<File> files = new ArrayList<File>();
    for (List<File> sameNumber : found.values()) {
      files.addAll(sameNumber);
    }
    return files.iterator();
  }

  private static void collectNumberedFiles(File dir, Pattern pattern, boolean recursive, TreeMap<Long, List<File>> found) {
    File[] children = dir.listFiles();
    // listFiles gives null for a path that isn't a readable directory, and then nothing is found
    // there.
    if (children == null) {
      return;
    }
    for (File child : children) {
      if (child.isDirectory()) {
        if (recursive) {
          collectNumberedFiles(child, pattern, true, found);
        }
      } else {
        Matcher m = pattern.matcher(child.getName());
        if (m.matches()) {
          // A number outside the long range makes Long.valueOf throw a NumberFormatException.
          Long n = Long.valueOf(m.group(1));
          if (!found.containsKey(n)) {
            found.put(n, new ArrayList<File>());
          }
          found.get(n).add(child);
        }
      }
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // the lifecycle
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Hands the test to the test runner, which calls back into {@link #runTestLocally()}.
   */
  @Override
  public void runBare() throws Throwable {
    getTestRunner().runTest(this);
  }

  protected ITestRunner getTestRunner() {
    if (_testRunner == null) {
      // Created on first use with the wait time of this test, then reused.
      _testRunner = new TestRunnerDaemon(getTestWaitTimeMillis());
    }
    return _testRunner;
  }

  protected long getTestWaitTimeMillis() {
    return getDefaultMillisToWait();
  }

  public static long getDefaultMillisToWait() {
    // Long.getLong falls back to the default when the property is unset or not a number.
    return Long.getLong(WAIT_TIME_PROPERTY, DEFAULT_MILLIS_TO_WAIT);
  }

  /**
   * Class setup when this is the first runnable test of its class, the test method between setUp and tearDown,
   * then class teardown when it is the last. A failure of the class setup fails the other tests of the class.
   */
  void runTestLocally() throws Throwable {
    // Both flags are read before anything runs. In direct mode this is where the test is counted.
    boolean first = isFirstRunnableTestInClass();
    boolean last = isLastRunnableTestInClass();
    if (first) {
      // Clears the failure of an earlier class, so its record doesn't fail this class.
      setClassSetupFailure(null, null);
      try {
        doTestClassSetup();
      } catch (Throwable t) {
        // Recorded before the cleanup so that the other tests of the class fail without running. A
        // cleanup failure is only printed, and the setup failure is the one thrown.
        setClassSetupFailure(getClassName(), t);
        try {
          teardownDependenciesWhenSuiteSetupFailed();
        } catch (Throwable t2) {
          t2.printStackTrace();
        }
        throw t;
      }
    } else if (getClassName().equals(_classWithFailedSetup)) {
      AssertionFailedError error = new AssertionFailedError("The class setup of " + getClassName() + " failed: " + _classSetupFailure);
      error.initCause(_classSetupFailure);
      throw error;
    }

    // Only the first failure is kept. Later ones from testMethodDone or tearDown don't hide it.
    Throwable failure = null;
    long start = System.currentTimeMillis();
    try {
      setUp();
      try {
        runTest();
      } catch (Throwable t) {
        failure = t;
      }
      try {
        testMethodDone(failure);
      } catch (Throwable t) {
        failure = failure == null ? t : failure;
      }
    } catch (Throwable t) {
      failure = failure == null ? t : failure;
    } finally {
      try {
        tearDown();
      } catch (Throwable t) {
        failure = failure == null ? t : failure;
      }
      AbstractTestConstants.timeTest += System.currentTimeMillis() - start;
    }
    if (failure != null) {
      try {
        disableTestIfTestFails(failure);
      } catch (Throwable t) {
        // Unlike the other steps, this replaces the failure, so that a disabled test is reported
        // as disabled.
        failure = t;
      }
    }
    // Class teardown runs even after a failed test, but not after a failed class setup, whose
    // cleanup already ran.
    if (last && !getClassName().equals(_classWithFailedSetup)) {
      try {
        doTestClassTeardown();
      } catch (Throwable t) {
        failure = failure == null ? t : failure;
      }
    }
    if (failure != null) {
      throw failure;
    }
  }

  private static synchronized void setClassSetupFailure(String className, Throwable t) {
    _classWithFailedSetup = className;
    _classSetupFailure = t;
  }

  protected void doTestClassSetup() throws Exception {
    long start = System.currentTimeMillis();
    setupDependencies();
    AbstractTestConstants.timeSetupDependencies += System.currentTimeMillis() - start;
    start = System.currentTimeMillis();
    setupData();
    AbstractTestConstants.timeSetupData += System.currentTimeMillis() - start;
    // Runs only when both the dependencies and the data were set up without throwing.
    afterSetupDataAndDependencies();
  }

  protected void doTestClassTeardown() throws Exception {
    beforeTeardownDataAndDependencies();
    long start = System.currentTimeMillis();
    try {
      teardownData();
    } finally {
      AbstractTestConstants.timeTeardownData += System.currentTimeMillis() - start;
      start = System.currentTimeMillis();
      // In the finally block so dependencies are torn down even when teardownData throws.
      teardownDependencies();
      AbstractTestConstants.timeTeardownDependencies += System.currentTimeMillis() - start;
      _lastTestClass = getClass();
    }
  }

  /** Whether the test class torn down before this one (in this JVM) is an instance of the given class. */
  protected static boolean isLastTestClassInstanceOf(Class<?> cls) {
    // Only a class whose teardown ran at least partly is remembered; a failed class setup leaves
    // the previous class.
    return _lastTestClass != null && cls.isAssignableFrom(_lastTestClass);
  }

  /** Sets up what the tests of the class depend on, once before the first test method: first the test environment. */
  protected void setupDependencies() throws Exception {
    getTestEnvironment();
  }

  /** Sets up the data of the class, once after the dependencies. */
  protected void setupData() throws Exception {
  }

  protected void afterSetupDataAndDependencies() throws Exception {
  }

  protected void beforeTeardownDataAndDependencies() throws Exception {
  }

  protected void teardownData() throws Exception {
  }

  protected void teardownDependencies() throws Exception {
  }

  /** Called instead of the class teardown when the class setup failed. */
  protected void teardownDependenciesWhenSuiteSetupFailed() throws Exception {
  }

  /** Called after each test method, with what it threw or null. */
  protected void testMethodDone(Throwable possibleException) throws Exception {
  }

  /**
   * A failing test that carries Disabled metadata fails as disabled; the platform tests keep the failure.
   */
  protected void disableTestIfTestFails(Throwable t) throws Exception {
    for (ITestMetadata md : _metadata) {
      // The first Disabled entry turns any failure into a DisabledError with its assignee and
      // reason.
      if (md.getName().equals(gw.testharness.Disabled.class.getName())) {
        throw new DisabledError(md.getAttributes().get("assignee"), md.getAttributes().get("reason"));
      }
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // fest-style assertions
  //------------------------------------------------------------------------------------------------------------------

  /** The harness's own assertions (see AssertionHelperFactory). */
  public AssertionHelperFactory assertThat() {
    return new AssertionHelperFactory();
  }

  public static ObjectAssert assertThat(Object actual) {
    return Assertions.assertThat(actual);
  }

  public static StringAssert assertThat(String actual) {
    return Assertions.assertThat(actual);
  }

  public static BooleanAssert assertThat(boolean actual) {
    return Assertions.assertThat(actual);
  }

  public static BooleanAssert assertThat(Boolean actual) {
    return Assertions.assertThat(actual);
  }

  public static IntAssert assertThat(int actual) {
    return Assertions.assertThat(actual);
  }

  public static IntAssert assertThat(Integer actual) {
    return Assertions.assertThat(actual);
  }

  public static LongAssert assertThat(long actual) {
    return Assertions.assertThat(actual);
  }

  public static LongAssert assertThat(Long actual) {
    return Assertions.assertThat(actual);
  }

  public static DoubleAssert assertThat(double actual) {
    return Assertions.assertThat(actual);
  }

  public static BigDecimalAssert assertThat(BigDecimal actual) {
    return Assertions.assertThat(actual);
  }

  public static CollectionAssert assertThat(Collection<?> actual) {
    return Assertions.assertThat(actual);
  }

  public static ListAssert assertThat(List<?> actual) {
    return Assertions.assertThat(actual);
  }

  public static MapAssert assertThat(Map<?, ?> actual) {
    return Assertions.assertThat(actual);
  }

  public static ObjectArrayAssert assertThat(Object[] actual) {
    return Assertions.assertThat(actual);
  }

  public static ThrowableAssert assertThat(Throwable actual) {
    return Assertions.assertThat(actual);
  }

  public static FileAssert assertThat(File actual) {
    return Assertions.assertThat(actual);
  }

  /** Equal lengths and equal elements in order. */
  public static void assertArrayEquals(Object[] expected, Object[] actual) {
    org.junit.Assert.assertArrayEquals(expected, actual);
  }

  /** Every expected element is in the collection (which may hold others too). */
  public static void assertCollectionContains(Object[] expected, java.util.Collection<?> actual) {
    for (Object element : expected) {
      assertTrue("Expected " + element + " in " + actual, actual.contains(element));
    }
  }

  /** None of the elements is in the collection. */
  public static void assertCollectionDoesNotContain(Object[] notExpected, java.util.Collection<?> actual) {
    for (Object element : notExpected) {
      assertFalse("Did not expect " + element + " in " + actual, actual.contains(element));
    }
  }

  /** The list holds exactly the expected elements, in order. */
  public static void assertCollectionEquals(Object[] expected, java.util.List<?> actual) {
    assertEquals(java.util.Arrays.asList(expected), actual);
  }

  /** Equal values, whatever their scale (1.0 equals 1.00). */
  public static void assertBigDecimalEquals(BigDecimal expected, BigDecimal actual) {
    assertTrue("expected:<" + expected + "> but was:<" + actual + ">", gw.pl.util.BigDecimalUtil.isEqual(expected, actual));
  }

  //------------------------------------------------------------------------------------------------------------------
  // the test runners
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Runs one test.
   */
  public interface ITestRunner {
    void runTest(TestCase test) throws Throwable;
  }

  /**
   * Runs the tests one after the other on a daemon thread and waits for each at most the wait time; a test that
   * takes longer is reported as hung (in the environment's hung file) and fails. After the test the suite is ended
   * when it was the last one.
   */
  public static class TestRunnerDaemon implements ITestRunner {
    /**
     * One executor for all runners, so tests run one at a time on the same thread until a test
     * hangs.
     */
    private static ExecutorService _daemon;
    private final long _waitTimeMillis;

    public TestRunnerDaemon(long waitTimeMillis) {
      _waitTimeMillis = waitTimeMillis;
    }

    public long getWaitTimeMillis() {
      return _waitTimeMillis;
    }

    private static synchronized ExecutorService getDaemon() {
      if (_daemon == null) {
        _daemon = Executors.newSingleThreadExecutor(r -> {
          Thread thread = new Thread(r, "TestRunnerDaemon");
          // A daemon thread, so that a hung test doesn't keep the JVM alive at exit.
          thread.setDaemon(true);
          return thread;
        });
      }
      return _daemon;
    }

    private static synchronized void abandonDaemon() {
      if (_daemon != null) {
        // shutdownNow only interrupts the hung thread. Dropping the executor lets the next test
        // run on a new thread instead of queuing behind it.
        _daemon.shutdownNow();
        _daemon = null;
      }
    }

    public void runTest(final TestCase test) throws Throwable {
      if (!shouldRunTest(test)) {
        // Skipped tests of a directly launched class still count. When the skip is the last test,
        // the class is torn down and the suite is ended.
        if (test instanceof AbstractTest && isTestLaunchedDirectly()) {
          AbstractTest skippedTest = (AbstractTest) test;
          try {
            // A class whose setup failed was already cleaned up, so it gets no teardown.
            if (skippedTest.skipDirectlyLaunchedTest() && !skippedTest.getClassName().equals(_classWithFailedSetup)) {
              skippedTest.doTestClassTeardown();
            }
          } finally {
            maybeRunSuiteTearDown(test);
          }
        }
        return;
      }
      try {
        // Holds the running thread, so that a hang report can print its stack. It is still null if
        // the task never started.
        final Thread[] runner = new Thread[1];
        Future<Throwable> result = getDaemon().submit(() -> {
          runner[0] = Thread.currentThread();
          try {
            reallyRunTest(test);
            return null;
          } catch (Throwable t) {
            // The throwable is returned, not thrown, so that get() hands back the test's own
            // failure instead of an ExecutionException.
            return t;
          }
        });
        Throwable thrown;
        try {
          thrown = result.get(_waitTimeMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
          reportHung(test, runner[0]);
          abandonDaemon();
          throw new AssertionFailedError("Test " + test.getName() + " did not finish within " + _waitTimeMillis + " ms");
        }
        if (thrown != null) {
          throw thrown;
        }
      } finally {
        // Runs after a pass, a failure or a hang alike.
        maybeRunSuiteTearDown(test);
      }
    }

    private void reportHung(TestCase test, Thread runner) {
      if (!(test instanceof AbstractTest)) {
        return;
      }
      File hungFile = ((AbstractTest) test).getTestEnvironment().getHungFile();
      // Opened for appending, so several hangs in one run all stay in the file.
      try (PrintWriter out = new PrintWriter(new FileWriter(hungFile, true))) {
        out.println(test.getClass().getName() + "." + test.getName() + " hung after " + _waitTimeMillis + " ms");
        if (runner != null) {
          for (StackTraceElement element : runner.getStackTrace()) {
            out.println("\tat " + element);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    protected boolean shouldRunTest(TestCase test) {
      return !(test instanceof AbstractTest) || ((AbstractTest) test).shouldRun();
    }

    protected void reallyRunTest(TestCase test) throws Throwable {
      if (test instanceof AbstractTest) {
        ((AbstractTest) test).runTestLocally();
      } else {
        test.runBare();
      }
    }

    /**
     * After the last test of a suite the state kept across the tests is dropped.
     */
    protected void maybeRunSuiteTearDown(TestCase test) throws Throwable {
      // In direct mode this reads the cached count and doesn't count the test again.
      if (test instanceof AbstractTest && ((AbstractTest) test).isLastInGWSuite()) {
        cleanupAbstractTest();
      }
    }
  }
}
