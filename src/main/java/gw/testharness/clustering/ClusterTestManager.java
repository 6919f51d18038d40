package gw.testharness.clustering;

/**
 * Initializes and shuts down the cluster test environment to run before and
 * after the test suite.
 */
public class ClusterTestManager {

  /**
   * There is only one shared instance. It is null before setUp runs and again after tearDown.
   */
  private static ClusterTestManager manager;
  private final ClusterTestEnvironment _environment;
  private final boolean _testLocal;


  /**
   * Creates a new instance of ClusterTestManager while also calling {@link ClusterTestEnvironment#beforeTestSuite()}.
   *
   * @param environment
   *          The {@link ClusterTestEnvironment} for the running cluster.
   * @param testLocal
   *          Whether it is running locally. The test environment is not
   *          shutdown in the {@link #afterTestClass()} method when it is run
   *          locally by one test class. When run by the build, the test environment
   *          is kept alive through all test cases and is instead shutdown in
   *          the {@link #afterTestSuite()} method.
   */
  public ClusterTestManager(ClusterTestEnvironment environment, boolean testLocal) {
    _environment = environment;
    _testLocal = testLocal;
    // The environment is started inside the constructor, so creating a manager always starts a
    // cluster.
    _environment.beforeTestSuite();
  }


  /**
   * This method exists solely so that the process can be instantiated and
   * started. In reality, it just calls {@link #setUp(boolean)} and sets
   * "testLocal" to false.
   */
  public static void beforeTestSuite() {
    setUp(false);
  }


  /**
   * This method exists solely so that the process can be shutdown. In reality,
   * it just calls {@link #tearDown()}.
   */
  public static void afterTestSuite() {
    // This is a guard in case the manager was already torn down, for example after a local class
    // run.
    if (getManager() != null) {
      tearDown();
    }
  }


  /**
   * This method is run before the test method is run. Its sole purpose is to
   * set up the process if it has not been set up already. In reality, it just
   * calls {@link #setUp(boolean)} and sets "testLocal" to true.
   */
  public static void beforeTestCase() {
    // The first test case sets the manager up in local mode only when no suite-level setup
    // happened.
    if (getManager() == null) {
      setUp(true);
    }
  }


  /**
   * Runs the {@link #tearDown()} method if and only if the test cases are
   * running locally.
   * <p>
   * On the build, this method is run, but does nothing. When run locally, this
   * shuts down the process.
   */
  public static void afterTestClass() {
    // This throws NullPointerException if no manager exists, so beforeTestCase or beforeTestSuite
    // must have run first.
    if (getManager()._testLocal) {
      tearDown();
    }
  }


  private static void tearDown() {
    // The manager must not be null here. Callers check for this before calling.
    getManager()._environment.afterTestSuite();
    manager = null;
  }


  private static void setUp(boolean testLocal) {
    manager = new ClusterTestManager(new ClusterTestEnvironment(), testLocal);
  }


  public static ClusterTestManager getManager() {
    return manager;
  }


  public ClusterTestEnvironment getEnvironment() {
    return _environment;
  }
}
