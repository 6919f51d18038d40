/*
 * Collects JUnit 3 test classes found in classpath packages, either straight into a JUnit
 * TestSuite or into a deferred test list that a split helper partitions before the chosen share is
 * turned into suites. Package scanning loads class files whose names match a Test-suffix pattern
 * and keeps them according to harness annotations, base classes and an optional filter. Each kept
 * class is added through its own static suite() method, or else as a suite built from its public
 * test methods in bytecode order, with annotation metadata attached. getJunitSuite then applies an
 * optional name filter from a system property and marks the first and last runnable test of each
 * class and the last test overall. Any failure while loading a class is recorded as a
 * TestInitializationFailureTest entry rather than thrown, and static state holds the split
 * settings read at class load and the name of the class currently being added.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.util.BuildProperties;

import gw.config.CommonServices;
import gw.fs.IDirectory;
import gw.fs.IFile;
import org.objectweb.asm.tree.MethodNode;
import gw.test.ITestMetadata;
import gw.test.ITestWithMetadata;
import gw.test.TestClassHelper;
import gw.testharness.ContinuousOnlyTest;
import gw.testharness.DoNotRunInContainer;
import gw.testharness.DoNotRunInHarness;
import gw.testharness.IncludeInTestResults;
import gw.testharness.KnownBreakCondition;
import gw.testharness.KnownBreakDatabase;
import gw.testharness.KnownBreakProduct;
import gw.testharness.v3.PLTestClassUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public abstract class AbstractSuiteUtil {
  /**
   * Matches names ending in Test, optionally followed by digits, then .class: FooTest.class and
   * FooTest2.class match, FooTests.class does not.
   */
  protected static final String TEST_CASE_CLASSNAME_REGEXP = ".*Test(\\d)*\\.class";
  /**
   * Package scanning only considers classes assignable to this type.
   */
  protected static final Class TEST_CASE_ROOT_CLASS = ITest.class;
  protected static final Class TEST_CASE_ALL_ROOT_CLASS = ITestWithMetadata.class;
  /**
   * Subclasses of this type are left out of the harness unless they also extend the new test base
   * class.
   */
  protected static final Class TEST_CASE_DO_NOT_RUN_IN_HARNESS = DoNotRunInHarnessTest.class;
  protected static final String SUITE_METHOD_NAME = "suite";
  /**
   * True whenever the gw.remote.test property is present with any value; shouldRunInHarness then
   * also drops container-excluded classes.
   */
  protected static boolean isCactus = System.getProperty("gw.remote.test") != null;

  /**
   * Set at the start of addClassToSuite and never reset here, so after a call it still names the
   * last class attempted.
   */
  public static String CURRENT_CLASS_BEING_ADDED = null;

  /**
   * These three are resolved once in the static initializer and stay null if their class could not
   * be loaded.
   */
  private static Class SERVER_TEST_BASE_CLASS;
  private static Class MOCKDB_TEST_BASE_CLASS;
  private static Class NEW_TEST_BASE_CLASS;


  /**
   * Default is partition 0 of a single partition; the static initializer replaces it when either
   * split property is set.
   */
  protected static SplitSuiteUtil _split = new SplitSuiteUtil(0, 1);

  /**
   * Returns null instead of throwing; the flag only decides whether a full stack trace or a
   * one-line message is printed.
   */
  private static Class lenientClassForName(String name, boolean expectedInRelease) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      if (expectedInRelease) {
        e.printStackTrace();
      } else {
        System.out.println("Class " + name + " not found - this is expected in a release build");
      }

      return null;
    }
  }

  static {
    SERVER_TEST_BASE_CLASS = lenientClassForName("com.elnovio.testharness.AbstractDatabaseTest", false);
    MOCKDB_TEST_BASE_CLASS = lenientClassForName("com.elnovio.testharness.AbstractNewMetadataTest", false);
    NEW_TEST_BASE_CLASS = lenientClassForName("gw.testharness.TestBase", true);

    try {
      // A non-integer value makes readSysProp throw, the catch below prints the message, and the
      // default split is kept.
      Integer splitPartition = readSysProp("split.partition");
      Integer splitNum = readSysProp("split.num");

      // If only one of the two properties is set, the other is passed to the constructor as null.
      if (splitPartition != null || splitNum != null) {
        _split = new SplitSuiteUtil(splitPartition, splitNum);
      }
    } catch (Exception e) {
      System.err.println(e.getMessage());
    }

    System.out.println("Will split suite " + _split.getNumPartitions() + " times and run tests on partition number " + _split.getPartition());
  }

  /**
   * Returns null when the property is unset; "3" gives 3, while "abc" throws
   * IllegalArgumentException with the NumberFormatException as its cause.
   */
  private static Integer readSysProp(String propName) throws IllegalArgumentException {
    String propValue = System.getProperty(propName);

    if (propValue != null) {
      try {
        return Integer.valueOf(propValue);
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("Invalid system property value for '" + propName + "': \"" + propValue + "\"", e);
      }
    }

    return null;
  }

  /**
   * junitSuite receives tests added directly, while testSet holds wrappers that createSplitSuite
   * expands later.
   */
  protected TestSuite junitSuite = null;
  protected TestList testSet;

  /**
   * Pushed onto every AbstractTest leaf when getJunitSuite runs.
   */
  private boolean _preferToShutdownServerAfterTest = true;

  public AbstractSuiteUtil() {
    // Runs before any scanning, so package lookups below see the restored class path.
    ClasspathHelper.restoreJavaClassPath();
    junitSuite = new TestSuite();
    testSet = new TestList();
  }

  public void setPreferToShutdownServerAfterTest(boolean preferToShutdownServerAfterTest) {
    this._preferToShutdownServerAfterTest = preferToShutdownServerAfterTest;
  }

  /**
   * createSplitSuite must run first so the split share of testSet is already in junitSuite when
   * getJunitSuite filters and marks it.
   */
  public TestSuite getTestSuite() {
    System.out.println("=== JUNIT SUITE : " + testSet.size() + " test classes before split ===");
    createSplitSuite();
    System.out.println("=== JUNIT SUITE : " + junitSuite.countTestCases() + " tests  ===");
    return getJunitSuite();
  }

  protected void createSplitSuite() {
    // A wrapper yields either a ready Test, such as a recorded initialization failure, which is
    // added as is, or a test class, which is expanded through addClassToSuite.
    for (ITestWrapper testWrapper : _split.split(testSet)) {
      Object test = testWrapper.getTest();
      if (test instanceof Test) {
        System.out.println("Test: " + test.getClass());
        addTest((Test) test);
      } else {
        System.out.println("Test: " + test);
        addClassToSuite((Class) test);
      }
    }
  }

  /**
   * Follows the last child down through nested suites: for a suite [A, suite[B, C]] it returns C;
   * it returns null when a suite on that path is empty.
   */
  protected Test getLastTestInSuite(TestSuite testSuite) {
    if (testSuite.testCount() > 0) {
      Test test = testSuite.testAt(testSuite.testCount() - 1);
      if (test instanceof TestSuite) {
        return getLastTestInSuite((TestSuite) test);
      } else {
        return test;
      }
    }
    return null;
  }

  public void addTest(Test test) {
    if (test != null) {
      junitSuite.addTest(test);
    }
  }

  public TestSuite getJunitSuite() {
    // gs.suite.tests holds comma-separated fully qualified class names with spaces removed, so
    // "a.FooTest, a.BarTest" keeps only suites named a.FooTest or a.BarTest.
    String includedTests = System.getProperty("gs.suite.tests");
    if (includedTests != null) {
      String[] includedTestsArray = includedTests.replace(" ", "").split(",");
      HashSet<String> includedTestSet = new HashSet<String>(Arrays.asList(includedTestsArray));
      TestSuite filteredJunitSuite = new TestSuite();
      for (Enumeration<Test> testEnumeration = junitSuite.tests(); testEnumeration.hasMoreElements(); ) {
        Test test = testEnumeration.nextElement();
        // Only top-level children that are TestSuites can match, because addTestSuite names each
        // suite after its class; every other kind of child is dropped while filtering.
        if (test instanceof TestSuite) {
          String testClassName = ((TestSuite) test).getName();
          if (includedTestSet.contains(testClassName)) {
            filteredJunitSuite.addTest(test);
          }
        }
      }
      // The field itself is replaced, so the filtering carries over to later calls.
      junitSuite = filteredJunitSuite;
    }
    setFirstAndLastTestInClasses(junitSuite);
    setPreferShutdownServerAfterTestOnTests(junitSuite, _preferToShutdownServerAfterTest);
    // Only the very last leaf of the whole suite gets the last-in-suite flag; addClassToSuite
    // clears that flag on each class's own last test.
    Test test = getLastTestInSuite(junitSuite);
    if (test != null && test instanceof AbstractTest) {
      ((AbstractTest) test).setLastInGWSuite(true);
    }
    return junitSuite;
  }

  /**
   * Recurses through nested suites; leaves that are not AbstractTest are left untouched.
   */
  private void setPreferShutdownServerAfterTestOnTests(Test test, boolean preferToShutdownServerAfterTest) {
    if (test instanceof TestSuite) {
      TestSuite testSuite = (TestSuite) test;
      for (Enumeration<Test> testEnumeration = testSuite.tests(); testEnumeration.hasMoreElements(); ) {
        Test subTest = testEnumeration.nextElement();
        setPreferShutdownServerAfterTestOnTests(subTest, preferToShutdownServerAfterTest);
      }
    } else if (test instanceof AbstractTest) {
      AbstractTest abstractTest = (AbstractTest) test;
      abstractTest.setPreferToShutdownServerAfterTest(preferToShutdownServerAfterTest);
    }
  }

  /**
   * Works bottom-up: nested suites are handled first, then, among a suite's direct AbstractTest
   * children that shouldRun, the first and last are flagged. For children [a(skipped), b, c,
   * d(skipped)], b is first and c is last; with one runnable child, that child gets both flags.
   */
  public void setFirstAndLastTestInClasses(Test test) {
    AbstractTest.setTestLaunchedDirectly(false);
    if (test instanceof TestSuite) {
      TestSuite testSuite = (TestSuite) test;
      AbstractTest firstRunnableTestCandidate = null, lastRunnableTestCandidate = null;
      for (Enumeration<Test> testEnumeration = testSuite.tests(); testEnumeration.hasMoreElements(); ) {
        Test subTest = testEnumeration.nextElement();
        setFirstAndLastTestInClasses(subTest);
        if (subTest instanceof AbstractTest) {
          AbstractTest checkingCurrentTest = (AbstractTest) subTest;
          //Candidates are first and last test methods that can actually run
          if (checkingCurrentTest.shouldRun()) {
            if (firstRunnableTestCandidate == null) {
              firstRunnableTestCandidate = checkingCurrentTest;
            }
            lastRunnableTestCandidate = checkingCurrentTest;
          }
        }
      }
      if (firstRunnableTestCandidate != null) {
        firstRunnableTestCandidate.setFirstRunnableTestMethodInClass(true);
        lastRunnableTestCandidate.setLastRunnableTestMethodInClass(true);
      }
    }
  }

  public void setJunitSuite(TestSuite junitSuite) {
    this.junitSuite = junitSuite;
  }

  /**
   * Adds all tests in a class to the suite.
   *
   * @param testClass Class to add.
   */
  public void addTestSuite(Class testClass) {
    // An empty list means the class is excluded or has no test methods, and then nothing is added,
    // not even an empty suite; exceptions raised while extracting methods happen before the try
    // and reach the caller.
    List<Method> testMethods = getTestMethodsToBeRun(testClass);
    if (testMethods.size() == 0) {
      return;
    }
    TestSuite suite = new TestSuite(testClass.getName());
    // getTestMethodMetadata builds a fresh set on each call, so adding the class-level metadata to
    // it does not carry over from one method to the next.
    Collection<ITestMetadata> classMetadata = getTestClassMetadata(testClass);
    try {
      for (Method method : testMethods) {
        Collection<ITestMetadata> metadata = getTestMethodMetadata(method);
        metadata.addAll(classMetadata);
        AbstractTest test = loadTest(testClass, method);
        test.addAllMetadata(metadata, false);
        suite.addTest(test);
      }
    } catch (Throwable t) {
      addTest(new TestInitializationFailureTest(testClass.getName(), t));
      return;
    }
    Throwable warning = getTestSuiteWarning(suite);
    if (warning != null) {
      //this test suite has a warning. We add a
      //TestInitializationFailureTest object with the error information instead of the suite
      addTest(new TestInitializationFailureTest(testClass.getName(), warning));
    } else {
      addTest(suite);
    }
  }

  protected boolean canIncludeTest(AnnotatedElement ae) {
    return canInclude(ae);
  }

  /**
   * Only the ContinuousOnlyTest annotation matters here.
   */
  static boolean canInclude(AnnotatedElement ae) {
    return canInclude(ae.getAnnotation(ContinuousOnlyTest.class) != null);
  }

  /**
   * Non-continuous tests are always included; continuous-only tests are included only when
   * BuildProperties reports that this is not release testing.
   */
  static boolean canInclude(boolean continuousOnly) {
    return !continuousOnly || !BuildProperties.isReleaseTesting();
  }

  /**
   * Prefers a constructor taking the test name and falls back to the no-arg constructor plus
   * setName; if neither exists, the second NoSuchMethodException reaches the caller.
   */
  private AbstractTest loadTest(Class testClass, Method method) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
    AbstractTest test;
    try {
      test = (AbstractTest) testClass.getConstructor(new Class[]{String.class}).newInstance(new Object[]{method.getName()});
    } catch (NoSuchMethodException e) {
      test = (AbstractTest) testClass.getConstructor(new Class[]{}).newInstance(new Object[]{});
      test.setName(method.getName());
    }
    return test;
  }

  public static boolean isTestMethod(Method m) {
    // public void testFoo() qualifies, while testFoo(int) and int testFoo() do not; callers pass
    // only public methods.
    return m.getParameterTypes().length == 0 && m.getName().startsWith("test") && m.getReturnType().equals(void.class);
  }

  private Collection<ITestMetadata> getTestClassMetadata(Class testClass) {
    return getTestMetadata(testClass.getAnnotations());
  }

  private Collection<ITestMetadata> getTestMethodMetadata(Method testMethod) {
    return getTestMetadata(testMethod.getAnnotations());
  }

  /**
   * Annotations whose type is marked IncludeInTestResults become metadata and KnownBreak
   * annotations become filters, each keyed by type name so there is at most one per type; both
   * maps go through PLTestClassUtil.filterNonapplicableAnnotations before the remaining metadata
   * values are wrapped.
   */
  private Collection<ITestMetadata> getTestMetadata(Annotation[] annotations) {
    Map<String, Annotation> metadata = new HashMap<String, Annotation>();
    Map<String, Annotation> filters = new HashMap<String, Annotation>();
    for (Annotation annotation : annotations) {
      // The metadata check runs first, so an annotation that passes both checks is treated as
      // metadata.
      if (isMetaAnnotation(annotation)) {
        metadata.put(annotation.annotationType().getName(), annotation);
      } else if (isFilterAnnotation(annotation)) {
        filters.put(annotation.annotationType().getName(), annotation);
      }
    }

    Set<ITestMetadata> set = new HashSet<ITestMetadata>();
    PLTestClassUtil.filterNonapplicableAnnotations(metadata, filters);
    for (Annotation annotation : metadata.values()) {
      set.add(new GWTestMetadata(annotation));
    }
    return set;
  }

  protected static boolean isFilterAnnotation(Annotation annotation) {
    return annotation instanceof KnownBreakProduct ||
        annotation instanceof KnownBreakDatabase ||
        annotation instanceof KnownBreakCondition;
  }

  /**
   * Looks at the annotations placed on the annotation's own type, not on the test element.
   */
  private boolean isMetaAnnotation(Annotation annotation) {
    boolean bMeta = false;
    for (Annotation ma : annotation.annotationType().getAnnotations()) {
      if (ma instanceof IncludeInTestResults) {
        bMeta = true;
        break;
      }
    }
    return bMeta;
  }

  /**
   * If the suite consists of a single test named 'warning', that test
   * signals a warning raised while creating the suite. It is run and
   * the error it throws is returned.
   *
   * @param suite The test suite to check.
   * @return The warning, or null if the suite has none.
   */
  protected Throwable getTestSuiteWarning(TestSuite suite) {
    // If the warning test completes without throwing, null is returned and the suite is added
    // normally.
    if (suite.testCount() == 1) {
      Test test = suite.testAt(0);
      if (test instanceof TestCase) {
        TestCase testcase = (TestCase) test;
        if ("warning".equals(testcase.getName())) {
          try {
            testcase.runBare();
          } catch (Throwable t) {
            return t;
          }
        }
      }
    }
    return null;
  }


  /**
   * getMethod finds only a public suite() method, inherited ones included, and its declared return
   * type must be exactly Test, so one declared to return TestSuite is rejected and recorded as a
   * failure test.
   */
  public void addClassToSuite(Class className) {
    CURRENT_CLASS_BEING_ADDED = className.getName();
    try {
      Method suiteMethod = className.getMethod(SUITE_METHOD_NAME);
      if (suiteMethod.getReturnType() != Test.class) {
        throw new IllegalArgumentException("Could not run " + className + ": " + SUITE_METHOD_NAME + "() method must return a Test object");
      }
      // Invoking with a null target works only for a static method; an instance suite() throws,
      // and the catch below records that as a failure.
      Test test = (Test) suiteMethod.invoke(null);
      if (test instanceof TestSuite) {
        // Clears the last-in-suite flag a class suite may have set on its final test, because
        // getJunitSuite sets it on the overall last test only.
        Test lastTest = getLastTestInSuite((TestSuite) test);
        if (lastTest instanceof AbstractTest) {
          ((AbstractTest) lastTest).setLastInGWSuite(false);
        }
      }
      addTest(test);
    } catch (NoSuchMethodException e) {
      // Classes without suite() get a suite built from their test methods.
      addTestSuite(className);
    } catch (Throwable t) {
      //the class has a suite() method, but it could not be used to add the test suite
      addTest(new TestInitializationFailureTest(className.getName(), t));
    }
  }

  /**
   * Packages are processed in the given order; sorting happens only within each package.
   */
  public void addPackagesToSuiteUnordered(String[] packageNames, boolean testSubPackages, TestClassFilter filter) {
    for (String packageName : packageNames) {
      addPackageToSuite(packageName, testSubPackages, filter);
    }
  }

  public void addPackageToSuite(String packageName, boolean testSubPackages, TestClassFilter filter) {
    addPackageToSuiteOrSet(packageName, testSubPackages, filter, false);
  }

  /**
   * addToSet chooses between deferring classes into testSet and adding them to junitSuite right
   * away.
   */
  private void addPackageToSuiteOrSet(String packageName, boolean includeSubPackages, TestClassFilter filter, boolean addToSet) {
    //get files based on the package and check for the classname to match Test
    Class[] unsortedClazzes = null;
    try {
      unsortedClazzes = getClasses(packageName, includeSubPackages);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    // Sort the classes
    HashMap classHashMap = new HashMap(unsortedClazzes.length);
    for (Class classInPackage : unsortedClazzes) {
      classHashMap.put(classInPackage.getName(), classInPackage);
    }

    Object[] sortedKeys = classHashMap.keySet().toArray();
    Arrays.sort(sortedKeys);

    // The array is sized to the raw count, so when duplicates were dropped the trailing slots stay
    // null and the null check below skips them.
    Class[] clazzes = new Class[unsortedClazzes.length];
    for (int i = 0, sortedKeysLength = sortedKeys.length; i < sortedKeysLength; i++) {
      String key = (String) sortedKeys[i];
      clazzes[i] = (Class) classHashMap.get(key);
    }
    // Process classes
    for (Class classInPackage : clazzes) {
      try {
        if (classInPackage != null) {
          if (TEST_CASE_ROOT_CLASS.isAssignableFrom(classInPackage) && shouldRunInHarness(classInPackage)) {
            if (!Modifier.isAbstract(classInPackage.getModifiers())) {
              if ((filter == null ||
                  filter.shouldIncludeClass(classInPackage)) &&
                  getTestMethodsToBeRun(classInPackage).size() > 0) {
                if (addToSet) {
                  testSet.add(new TestClassWrapper(classInPackage));
                } else {
                  addClassToSuite(classInPackage);
                }
              }
            }
          }
        }
      } catch (Throwable t) {
        // Any failure, including one from the filter or from method extraction, becomes a failure
        // entry in whichever target is being filled.
        addTestSuiteOrSetError(classInPackage.getName(), t, addToSet);
      }
    }
  }

  /**
   * Scans all test classes accessible from the context class loader which belong to the given package,
   * and optionally its subpackages.
   *
   * @param packageName The base package
   * @param includeSubPackages Whether subpackages are scanned too
   * @return The classes
   * @throws ClassNotFoundException
   * @throws IOException
   */
  private Class[] getClasses(String packageName, boolean includeSubPackages)
      throws ClassNotFoundException, IOException {
    // The context loader only locates directories; findClasses loads classes through this class's
    // own loader.
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    assert classLoader != null;
    String path = packageName.replace('.', '/');
    // Each classpath root holding the package path adds one directory; com.a.b becomes the
    // resource path com/a/b.
    Enumeration<URL> resources = classLoader.getResources(path);
    List<IDirectory> dirs = new ArrayList<IDirectory>();
    while (resources.hasMoreElements()) {
      URL resource = resources.nextElement();
      dirs.add(CommonServices.getFileSystem().getIDirectory(resource));
    }
    ArrayList<Class> classes = new ArrayList<Class>();
    for (IDirectory directory : dirs) {
      classes.addAll(findClasses(directory, packageName, includeSubPackages));
    }
    return classes.toArray(new Class[classes.size()]);
  }

  private List<Class> findClasses(IDirectory directory, String packageName, boolean includeSubPackages) throws ClassNotFoundException {
    List<Class> classes = new ArrayList();
    if (!directory.exists()) {
      return classes;
    }
    for (IFile file : directory.listFiles()) {
      if (file.getName().matches(TEST_CASE_CLASSNAME_REGEXP)) {
        // Removes the six characters of .class, so FooTest.class becomes packageName.FooTest;
        // passing false for initialize keeps static initializers from running during the scan.
        classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6),
            false, getClass().getClassLoader()));
      }
    }
    if (includeSubPackages) {
      for (IDirectory dir : directory.listDirs()) {
        // Subdirectories whose names contain a dot cannot be package segments and are skipped.
        if (!dir.getName().contains(".")) {
          classes.addAll(findClasses(dir, packageName + "." + dir.getName(), true));
        }
      }
    }
    return classes;
  }


  /**
   * Returns true if the class is to be run in the test harness, i.e. does
   * not have the annotation and is not a DoNotRunInHarnessTest (unless it
   * extends the new test base class). When running in a container, classes
   * marked DoNotRunInContainer and studio/tools classes are excluded.
   *
   * @param testClass the class to test for doNotRunInHarness
   * @return true if the class should be part of the junit tests.
   */
  private boolean shouldRunInHarness(Class<? extends Test> testClass) {
    // Starts from the DoNotRunInHarness annotation; classes that pass are then also excluded when
    // they extend the do-not-run base class, unless they extend the new test base class.
    boolean result = testClass.getAnnotation(DoNotRunInHarness.class) == null;
    if (result && !NEW_TEST_BASE_CLASS.isAssignableFrom(testClass)) {
      result = !TEST_CASE_DO_NOT_RUN_IN_HARNESS.isAssignableFrom(testClass);
    }
    // In container mode, annotated classes and the studio and tools packages are always excluded,
    // whatever was decided above.
    if (isCactus && (testClass.isAnnotationPresent(DoNotRunInContainer.class) ||
        testClass.getPackage().getName().startsWith("com.elnovio.studio") ||
        testClass.getPackage().getName().startsWith("com.elnovio.tools"))) {
      result = false;
    }
    return result;
  }

  public static boolean isMetadataTest(Class testClass) {
    try {
      // Any class not classified as a server test counts as a metadata test.
      return !isServerTest(testClass);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  public static boolean isServerTest(Class testClass) {
    try {
      // A class is a server test if it extends the server base class, or if it extends the
      // mock-database base class and that class's static doAsDBTest returns true for it; if a base
      // class could not be loaded, the resulting exception is rethrown wrapped.
      return (SERVER_TEST_BASE_CLASS.isAssignableFrom(testClass)) ||
          (MOCKDB_TEST_BASE_CLASS.isAssignableFrom(testClass) &&
              (Boolean) MOCKDB_TEST_BASE_CLASS.getMethod("doAsDBTest", new Class[]{Class.class}).
                  invoke(null, new Object[]{testClass}));
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  /**
   * Rejects a class if the optional wrapped filter rejects it, and otherwise keeps only metadata
   * tests.
   */
  public static class MetadataTestClassFilter implements TestClassFilter {
    private final TestClassFilter _filter;

    public MetadataTestClassFilter(TestClassFilter filter) {
      _filter = filter;
    }

    public boolean shouldIncludeClass(Class testClass) {
      if (_filter != null && !_filter.shouldIncludeClass(testClass)) {
        return false;
      }
      return isMetadataTest(testClass);
    }
  }

  /**
   * Rejects a class if the optional wrapped filter rejects it, and otherwise keeps only server
   * tests.
   */
  public static class ServerTestClassFilter implements TestClassFilter {
    private final TestClassFilter _filter;

    public ServerTestClassFilter(TestClassFilter filter) {
      _filter = filter;
    }

    public boolean shouldIncludeClass(Class testClass) {
      if (_filter != null && !_filter.shouldIncludeClass(testClass)) {
        return false;
      }
      return isServerTest(testClass);
    }
  }

  public static class RemoteTestClassFilter implements TestClassFilter {
    private final TestClassFilter _filter;

    public RemoteTestClassFilter(TestClassFilter filter) {
      _filter = filter;
    }

    public boolean shouldIncludeClass(Class testClass) {
      // Every class is rejected, so scanning with this filter adds nothing to the set or the
      // suite.
      return false; //Remove all class from the test list before split
    }
  }

  /**
   * Classes are only wrapped here; they become suites when getTestSuite runs the split.
   */
  public void addPackagesToSet(String[] packages, boolean includeSubPackages, TestClassFilter filter) {
    for (String packageName : packages) {
      addPackageToSet(packageName, includeSubPackages, filter);
    }
  }

  private void addPackageToSet(String packageName, boolean includeSubPackages, TestClassFilter filter) {
    addPackageToSuiteOrSet(packageName, includeSubPackages, filter, true);
  }

  private List<Method> getTestMethodsToBeRun(Class testClass) {
    // A continuous-only class yields no methods during release testing, so callers treat it as
    // having no tests.
    if (!canIncludeTest(testClass)) {
      return Collections.emptyList();
    }
    return extractTestMethods(testClass);
  }

  static List<Method> extractTestMethods(Class testClass) {
    // Keyed by name, so each parameterless test method appears once, whether it is declared in the
    // class or inherited.
    Map<String, Method> testMethods = new HashMap<String, Method>();
    for (Method method : testClass.getMethods()) {
      if (isTestMethod(method)) {
        if (canInclude(method)) {
          testMethods.put(method.getName(), method);
        }
      }
    }
    return sortMethodsAccordingToSourceOrder(testMethods, testClass);
  }

  /**
   * Walks the bytecode-ordered method nodes and moves each parameterless node's matching method
   * into the result. Any collected method left unmatched causes an IllegalArgumentException, which
   * callers turn into a failure entry.
   */
  private static List<Method> sortMethodsAccordingToSourceOrder(Map<String, Method> testMethods, Class<?> clazz) {
    List<Method> sortedMethods = new ArrayList<Method>();
    for (MethodNode methodNode : TestClassHelper.getMethodsSorted(clazz)) {
      String methodName = methodNode.name;
      Method method = testMethods.get(methodName);

      if ((methodNode.parameters == null || methodNode.parameters.size() == 0) && method != null) {
        testMethods.remove(methodName);

        sortedMethods.add(method);
      }
    }

    if (testMethods.size() != 0) {
      throw new IllegalArgumentException("Cannot find " + testMethods + " in the byte code of " + clazz.getName());
    }

    return sortedMethods;
  }

  protected void addTestSuiteError(String className, Throwable t) {
    // This helper always records into testSet, never into junitSuite.
    addTestSuiteOrSetError(className, t, true);
  }

  private void addTestSuiteOrSetError(String className, Throwable t, boolean isSet) {
    //A test suite can be added even if there's an error instantiating it, we just add a test that fails with the same error
    if (isSet) {
      testSet.add(new TestInitializationFailureTest(className, t));
    } else {
      addTest(new TestInitializationFailureTest(className, t));
    }
  }

}
