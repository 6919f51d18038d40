package gw.testharness;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.testharness.AbstractTest;
import com.elnovio.testharness.AbstractTestEnvironment;
import com.elnovio.testharness.GosuTestDelegate;
import com.elnovio.testharness.NewTestElnovioSuite;
import com.elnovio.testharness.PlatformMultiAppTestEnvironmentHandler;
import com.elnovio.testharness.SwingTestUtil;
import com.elnovio.testharness.TestEnvironment;
import com.elnovio.testharness.TestEnvironmentHandler;
import com.elnovio.testharness.TestingFrameworkUtil;
import com.elnovio.testharness.annotations.RunInSwingThread;
import com.elnovio.testharness.assertion.AssertionHelperFactory;

import gw.fs.IDirectory;
import org.apache.cactus.Request;
import org.apache.cactus.ServletTestCase;
import org.apache.cactus.WebRequest;
import org.apache.cactus.internal.RequestDirectives;
import org.apache.cactus.internal.client.connector.http.DefaultHttpClient;
import org.apache.cactus.internal.client.connector.http.HttpProtocolHandler;
import org.apache.cactus.internal.client.connector.http.HttpProtocolState;
import org.apache.cactus.internal.configuration.DefaultServletConfiguration;
import org.apache.cactus.internal.configuration.WebConfiguration;
import org.apache.cactus.internal.util.JUnitVersionHelper;
import org.apache.cactus.spi.client.connector.ProtocolHandler;
import org.apache.cactus.spi.client.connector.ProtocolState;
import org.apache.cactus.util.ChainedRuntimeException;
import gw.internal.gosu.parser.TypeSystemState;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;
import gw.logging.LogLevel;
import gw.pl.util.ExceptionUtil;

import java.lang.annotation.Annotation;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestFailure;
import junit.framework.TestResult;

import org.apache.commons.lang.ClassUtils;
import org.slf4j.Logger;

/**
 * Provides defaults and does most of the hard work for the multiple ways in which a test can run.
 */
@PublishInGosu
public abstract class TestBase extends AbstractTest {
  public TestBase() {
  }

  /**
   * Shared by every test instance: set in setupDependencies and cleared in either teardown path,
   * so only one environment is active at a time.
   */
  private static TestEnvironmentHandler environmentHandler;
  private static boolean doTeardownDependencies = true;
  private static LoggerChangesManager loggerChangesManager;

  /**
   * Created on first use and then shared by all tests through the static field.
   */
  private LoggerChangesManager getLoggerChangesManager() {
    if (loggerChangesManager == null) {
      synchronized (TestBase.class) {
        loggerChangesManager = new LoggerChangesManager();
      }
    }
    return loggerChangesManager;
  }

  public TestBase(String name) {
    super(name);
  }

  /**
   * Looks up the environment handler for this test and sets up the environment.
   * @throws Exception
   */
  final protected void setupDependencies() throws Exception {
    // setupData, setUp and testMethodDone call this field without a null check, so it has to be
    // assigned here, before any of them run.
    environmentHandler = getTestEnvironmentHandler();
    super.setupDependencies();
    environmentHandler.setupEnvironment(this);
  }

  protected void doTestClassTeardown() throws Exception {

    // Class teardown is skipped only for the last test of a GW suite, and only when
    // setDoTeardownDependencies(false) was called.
    if ( !isLastInGWSuite() || doTeardownDependencies) {
      super.doTestClassTeardown();    
    }

  }   
  
  /**
   * The flag is static, so it applies to every test that finishes after this call.
   */
  static void setDoTeardownDependencies(boolean teardown) {
    doTeardownDependencies = teardown;
  }

  final protected void teardownDependenciesWhenSuiteSetupFailed() throws Exception {
      
      // With no handler there is nothing to tear down. Clearing the field keeps a later teardown
      // from running the handler a second time.
      if (environmentHandler != null) {
        environmentHandler.teardownEnvironment(this );
        if (isLastInGWSuite()) {
          environmentHandler.teardownGWSuite(this);
        }
        environmentHandler = null;        
      }
      super.teardownDependenciesWhenSuiteSetupFailed();
  }
  
  /**
   * Tears down the environment (and the suite, for the last test in it) and releases the handler.
   */
  final protected void teardownDependencies() throws Exception {
    // The suite is torn down only after the environment, and only for the last test in the suite.
    if (environmentHandler != null) {
      environmentHandler.teardownEnvironment(this);
      if (isLastInGWSuite()) {
        environmentHandler.teardownGWSuite(this);
      }
    }
    environmentHandler = null;

    super.teardownDependencies();
  }

  /**
   * The test passed in must be a TestBase, or the cast throws ClassCastException. The order of
   * checks is: the Java annotation on this class, then the class annotations in the test's type
   * info, then a method named after the test.
   */
  public final boolean isCritical(Test test) {
    if (getClass().getAnnotation(Critical.class) != null) {
      return true;
    }

    final TestBase aTest = (TestBase) test;
    ITypeInfo typeInfo = aTest.getTestInstanceIntrinsicType().getTypeInfo();
    if (null == typeInfo) {
      return false;
    }

    // handle class level annotation
    IJavaType criticalType = (IJavaType) TypeSystem.get(Critical.class);
    List<IAnnotationInfo> classAnnotation = typeInfo.getAnnotationsOfType(criticalType);
    if (!classAnnotation.isEmpty()) {
      return true;
    }

    // handle method level annotation
    IMethodInfo methodInfo = typeInfo.getMethod(aTest.getName());
    return methodInfo != null && !methodInfo.getAnnotationsOfType(criticalType).isEmpty();
  }
  
  final protected void setupData() throws Exception {
    // The handler's beforeClass runs before the test's own beforeClass hook, which runs before the
    // superclass setup.
    environmentHandler.beforeClass( this );
    beforeClass();
    super.setupData();
  }

  final protected void beforeTeardownDataAndDependencies() throws Exception {
    super.beforeTeardownDataAndDependencies();
  }

  final protected void afterSetupDataAndDependencies() throws Exception {
    super.afterSetupDataAndDependencies();
  }

  /**
   * Calls afterClass() and the handler's afterClass, rethrowing any failure from afterClass() at the end.
   */
  final protected void teardownData() throws Exception {
    super.teardownData();

    // A failure in afterClass() is held back so the handler's afterClass still runs. It is then
    // rethrown unchecked.
    Throwable t = null;
    
    try {
      afterClass();
    } catch ( Throwable tr ) {
      t = tr;
      t.printStackTrace();
    }

    if (environmentHandler != null) {
      environmentHandler.afterClass(this);
    }
    
    if ( t != null ) {      
      ExceptionUtil.throwUnchecked( t );
    }
  }

  final protected void setUp() throws Exception {
    super.setUp();
    try {
      // Gosu tests get a fresh thread-local entity bundle for each method. testMethodDone clears
      // it again.
      environmentHandler.beforeMethod(this);
      if (getTestInstanceIntrinsicType() instanceof IGosuClass) {
        ThreadLocalBundleProvider.set(new EntityBundleImpl());
      }
      beforeMethod();
    }
    catch (RuntimeException t) {
      // Only RuntimeExceptions pass through here. Checked exceptions from the hooks propagate
      // unchanged.
      GosuTestDelegate.wrapTestMachineErrorIfNeeded(t);
    }
  }

  /**
   * Wraps, optionally, runTest() in a swing thread
   * @throws Throwable
   */
  protected void runTest() throws Throwable {
    // The annotation is read from the runtime class, so a subclass can opt in. Errors are rethrown
    // as they are, and other throwables are rethrown unchecked so they can leave the Runnable.
    if ( getClass().getAnnotation( RunInSwingThread.class ) != null ) {
      SwingTestUtil.runTestInUIThread(
              new Runnable() {
                public void run() {
                  try {
                    TestBase.super.runTest();
                  }
                  catch ( Throwable t ) {
                    if ( t instanceof Error ) {
                      throw (Error)t;
                    }
                    ExceptionUtil.throwUnchecked( t );
                  }
                }
              } );
    }
    else {
      super.runTest();
    }
  }

  protected void testMethodDone(Throwable possibleException) throws Exception {
    super.testMethodDone(possibleException);
    // Order: the handler sees the result first, then afterMethod reverts logger changes, then the
    // Gosu bundle is cleared.
    environmentHandler.afterMethod(this, possibleException);
    afterMethod(possibleException);
    if (getTestInstanceIntrinsicType() instanceof IGosuClass) {
      ThreadLocalBundleProvider.clear();
    }    
  }

  protected int getSuiteTestCount() {
    return super.getSuiteTestCount();
  }
  
  final protected void tearDown() throws Exception {
    super.tearDown();
  }

  protected TestEnvironment internalGetTestEnvironment() {
    return(NewTestElnovioSuite.getTestEnvironment());
  }

  private TestEnvironmentHandler getTestEnvironmentHandler() {
    // Once the type system has started, the handler is resolved from the Gosu intrinsic type and
    // may use a stored annotation. Before that, only the Java class is used.
    if (TypeSystem.getState() == TypeSystemState.STARTED) {
      IType intrinsicType = getTestInstanceIntrinsicType();
      Annotation annotation = getStoredTestEnvironmentAnnotation();
      if (null == annotation) {
        annotation = TestingFrameworkUtil.getTestEnvironmentAnnotation(intrinsicType);
      }
      // With no annotation the default is ServerTest, which resolves to the
      // ServerTestEnvironmentHandler interface in the TestEnvironmentHandler package.
      Class<? extends Annotation> annotationType = annotation == null ? ServerTest.class : annotation.annotationType();
      try {
        Class annotationEnvironmentHandlerInterface = Class.forName(ClassUtils.getPackageName(TestEnvironmentHandler.class) + "." + ClassUtils.getShortClassName(annotationType) + "EnvironmentHandler");
        return getEnvironmentHandler(intrinsicType, annotationEnvironmentHandlerInterface);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    } else {
      final Annotation annotation = TestingFrameworkUtil.getTestEnvironmentAnnotation(this.getClass());
      final Class<? extends Annotation> annotationType = annotation == null ? ServerTest.class : annotation.annotationType();
      try {
        final Class annotationEnvironmentHandlerInterface = Class.forName(ClassUtils.getPackageName(TestEnvironmentHandler.class) + "." + ClassUtils.getShortClassName(annotationType) + "EnvironmentHandler");
        return getEnvironmentHandler(this.getClass(), annotationEnvironmentHandlerInterface);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Returning null makes the annotation be read from the test type instead.
   */
  protected Annotation getStoredTestEnvironmentAnnotation() {
    return null;
  }

  public IType getTestInstanceIntrinsicType() {
    return TypeSystem.getFromObject(this);
  }

  /**
   * The test class's name without its package.
   */
  public String getTestClassName() {
    return getTestInstanceIntrinsicType().getRelativeName();
  }

  /**
   * The product-specific handler is tried first, then the one with the "Platform" prefix. The
   * class needs a public no-arg constructor. Returns null when neither class exists.
   */
  protected TestEnvironmentHandler getEnvironmentHandler(IType type, Class<? extends TestEnvironmentHandler> clazz) {
    ProductType productcode = NewTestElnovioSuite.getProductCode(type);
    Class productSpecificClass = AbstractTestEnvironment.getProductSpecificClass(productcode, clazz, false);
    if (productSpecificClass == null) {
      productSpecificClass = getProductSpecificClass("Platform", clazz, false);
    }
    if (productSpecificClass != null) {
      try {
        return (TestEnvironmentHandler) productSpecificClass.newInstance();
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
    }
    return null;
  }

  protected TestEnvironmentHandler getEnvironmentHandler(Class testClass, Class<? extends TestEnvironmentHandler> testEnvironmentClass) {
    ProductType productcode = NewTestElnovioSuite.getProductCode(testClass);
    Class productSpecificClass = AbstractTestEnvironment.getProductSpecificClass(productcode, testEnvironmentClass, false);
    if (productSpecificClass == null) {
      productSpecificClass = getProductSpecificClass("Platform", testEnvironmentClass, false);
    }
    if (productSpecificClass != null) {
      try {
        return (TestEnvironmentHandler) productSpecificClass.newInstance();
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
    }
    return null;
  }

  /**
   * Called during setupData(), after the environment handler's beforeClass.
   *
   * @throws Exception
   */
  protected void beforeClass() throws Exception {
    getLoggerChangesManager().beforeClass();
  }

  /**
   * Called during teardownData(), before the environment handler's afterClass.
   *
   * @throws Exception
   */
  protected void afterClass() throws Exception {
    getLoggerChangesManager().afterClass();
  }

  protected void beforeMethod() throws Exception {
    getLoggerChangesManager().beforeMethod();
  }

  /**
   * @see AbstractTest
   * @param possibleException the exception that occurred
   */
  protected void afterMethod(Throwable possibleException) throws Exception {
    getLoggerChangesManager().afterMethod();
  }

  /**
   * @param productcode The 'prefix' in the class name of product specific test classes
   * @param aClass the class whose product specific version is looked up
   * @param shouldThrow when set, a failure to load the class is thrown instead of returning null
   * @return the product specific class or null
   */
  protected static Class getProductSpecificClass(String productcode, Class aClass, boolean shouldThrow) {

    // The prefix goes before the simple name, e.g. "a.b.FooHandler" with "Platform" gives
    // "a.b.PlatformFooHandler". For a class with no package, lastIndexOf gives -1, so the prefix
    // goes at the start.
    String classname = aClass.getName();
    int index = classname.lastIndexOf(".") + 1;
    classname = classname.substring(0, index) + productcode + classname.substring(index);
    try {
      return Class.forName(classname);
    } catch (Throwable t) {
      if (shouldThrow) {
        throw new RuntimeException(t);
      } else {
        return null;
      }
    }
  }

  public AssertionHelperFactory assertThat() {
    return new AssertionHelperFactory();
  }

  /**
   * gets the resource package of the currently running method. if the test method class is gosu we instead make it the
   * current gosu test
   * @return the directory holding the test's resources
   */
  @Override
  public final IDirectory getResourcePackageAsIDirectory() {
    // For Gosu tests, resources come from the directory that holds the test's source file.
    if (getTestInstanceIntrinsicType() instanceof IGosuClass) {
      return getCurrentGosuTestTDir();
    }
    return super.getResourcePackageAsIDirectory();
  }

  private IDirectory getCurrentGosuTestTDir() {
    final IType iType = getTestInstanceIntrinsicType();
    return (((IGosuClass) iType).getSourceFileHandle().getFile().getParent());
  }

  protected ITestRunner getTestRunner() {
    // A remote runner is created only when gw.remote.test is set, and its value is used as the
    // Cactus context URL. A runner that is already set is kept.
    if ((_testRunner == null) && (System.getProperty("gw.remote.test") != null)) {
      _testRunner = new CactusTestRunner(getTestWaitTimeMillis(), System.getProperty("gw.remote.test"));
    }
    return(super.getTestRunner());
  }

  public static class CactusTestRunner extends TestRunnerDaemon {

    public CactusTestRunner(long waitTimeMillis, String cactusURL) {
      super(waitTimeMillis);
      // This is a JVM-wide property, so the runner constructed last decides the URL for all of
      // them.
      System.setProperty("cactus.contextURL", cactusURL);
    }

    public CactusTestRunner(String cactusURL) {
      super(getDefaultMillisToWait());
      System.setProperty("cactus.contextURL", cactusURL);
    }

    public void runTest(final TestCase test) throws Throwable {
      // Wrapping the test sends it through Cactus over HTTP instead of running it in this JVM.
      ServletTestCase realTest = new GWServletTestCase(test.getName(), test);
      super.runTest(realTest);
    }

    protected void reallyRunTest(final TestCase test) throws Throwable {
      TestResult result = null;
      try {
        // throwSuiteFailureException halts the JVM, so result is never null after this point.
        result = test.run();
      } catch (ChainedRuntimeException cre) {
        // Something really bad happened talking over HTTP.
        throwSuiteFailureException("Application server has problems.",cre) ;
      }
      // Only the first error is rethrown. A ConnectException instead halts the whole run.
      Enumeration<TestFailure> failureEnumeration = result.errors();
      while (failureEnumeration.hasMoreElements()) {
        TestFailure testFailure =  failureEnumeration.nextElement();
        if (testFailure.thrownException() instanceof ConnectException) {
          // Server just is not there.  Something is wrong with the server.
          // Abort as the server can do nothing good here.
          throwSuiteFailureException("Application server is not available.",testFailure.thrownException()) ;
        }
        // use the error the same way it will happen and
        // it will be displayed rather than being a secondary error as it would be otherwise.
        throw testFailure.thrownException();
      }
      // an assertion that failed in the server comes back as a failure, not an error
      Enumeration<TestFailure> failures = result.failures();
      // Failures are only checked when there were no errors.
      if (failures.hasMoreElements()) {
        throw failures.nextElement().thrownException();
      }
    }

    protected boolean shouldRunTest(final TestCase test) {
      // The cast holds because runTest always wraps tests in GWServletTestCase.
      return(((GWServletTestCase) test).getWrappedTest().shouldRun());
    }

    protected void maybeRunSuiteTearDown(final TestCase test) throws Throwable {
      // do not run suite teardown remotely
    }
  }
  
  public static class GWServletTestCase extends ServletTestCase {
    private Integer _testCount;
    private TestCase _wrappedTest;
    
    public GWServletTestCase(String name, TestCase abstractTest) {
      super(name, abstractTest);
      _wrappedTest = abstractTest;
      
      // Pick up an explicit test count from Gosu test delegates or quick remote test cases.
      if (abstractTest instanceof GosuTestDelegate) {
        GosuTestDelegate gsTest = (GosuTestDelegate) abstractTest;
        if (gsTest.getTestCountVariable() != null) {
          _testCount = gsTest.getTestCountVariable() ;
        }
      } else if (abstractTest instanceof QuickRemoteTestCase) {
        _testCount = ((QuickRemoteTestCase) abstractTest).getTotalTests();
      }
    }

    protected ProtocolHandler createProtocolHandler() {
      // This protocol handler adds the harness parameters to every Cactus request.
      return new GWHttpProtocolHandler(new DefaultServletConfiguration());
    }
            
    private Integer getOverriddenTestCount() { 
      return(_testCount);
    }
    
    protected AbstractTest getWrappedTest() {
      return((AbstractTest) _wrappedTest);
    }
    
  }
  
  private static class GWHttpProtocolHandler extends HttpProtocolHandler {

    private WebConfiguration _theConfiguration;

    public GWHttpProtocolHandler(WebConfiguration theConfiguration) {
      super(theConfiguration);
      _theConfiguration = theConfiguration;
    }

    public ProtocolState runTest(Test theDelegatedTest, Test theWrappedTest, Request theRequest)
        throws Throwable {
      
      WebRequest request = (WebRequest) theRequest;
      // Asks the server to close the connection after each test request.
      request.addHeader("Connection", "close");

      // The harness parameters are added only for GWServletTestCase delegates.
      if (theDelegatedTest instanceof GWServletTestCase) {
        GWServletTestCase servletTest = (GWServletTestCase) theDelegatedTest ;
        if (servletTest.getOverriddenTestCount() != null) {
          request.addParameter("testCount",servletTest.getOverriddenTestCount().toString());
        }
        request.addParameter("isFirstRunnableTestInClass",Boolean.toString(servletTest.getWrappedTest().isFirstRunnableTestInClass()));
        request.addParameter("isLastRunnableTestInClass",Boolean.toString(servletTest.getWrappedTest().isLastRunnableTestInClass()));
        request.addParameter("preferToShutdownServerAfterTest",Boolean.toString(servletTest.getWrappedTest().getPreferToShutdownServerAfterTest()));

        if (theWrappedTest instanceof TestBase) {
          TestBase test = (TestBase) theWrappedTest;
          RemoteAppTest remoteAppTest = TestingFrameworkUtil.getAnnotation(test, RemoteAppTest.class);
          // Multi-app handshake parameters are sent only for tests annotated with RemoteAppTest.
          if (remoteAppTest != null) {
            request.addParameter("multiAppPort", PlatformMultiAppTestEnvironmentHandler.getDrivingAppHandShakeInfo());
            request.addParameter("multiAppName", PlatformMultiAppTestEnvironmentHandler.getDrivingAppHandShakeNameInfo());
          }
        }
      }
      
      HttpURLConnection connection = runWebTest(theDelegatedTest, theWrappedTest, request);
      HttpProtocolState state = new HttpProtocolState();
      state.setConnection(connection);
      return state;
    }
    
    private HttpURLConnection runWebTest(Test theDelegatedTest, Test theWrappedTest, WebRequest theRequest) 
        throws Throwable
    {
      RequestDirectives directives = new RequestDirectives(theRequest);
  
      // The directives name the delegated servlet test case. The wrapped name below tells the
      // server which real test to run.
      directives.setClassName(theDelegatedTest.getClass().getName());
      directives.setMethodName(JUnitVersionHelper.getTestCaseName(theDelegatedTest));
      directives
          .setAutoSession(theRequest.getAutomaticSession() ? "true" : "false");

      if ( theWrappedTest != null ) {
        String wrappedTestName = theWrappedTest.getClass().getName();

        // use the gosu type name instead of the delegate's class name
        if ( theWrappedTest instanceof GosuTestDelegate ) {
          wrappedTestName = ((GosuTestDelegate)theWrappedTest).getTestInstanceIntrinsicTypeName();
        }

        // use the class name that the QuickRemoteTestCase stands for
        else if ( theWrappedTest instanceof QuickRemoteTestCase ) {
          wrappedTestName = ((QuickRemoteTestCase)theWrappedTest).getClassName();
        }

        directives.setWrappedTestName(wrappedTestName);
      }

      // The URL is copied into the request only when one is set.
      if (theRequest.getURL() != null)
        theRequest.getURL().saveToRequest(theRequest);

      DefaultHttpClient client = new DefaultHttpClient(_theConfiguration);
      return client.doTest(theRequest);
    }
  }
  

  /**
   * Never returns normally: it prints the stack trace and halts the JVM with status 1, without
   * running shutdown hooks.
   */
  private static void throwSuiteFailureException(String message,
      Throwable object) {
    try {
      throw new SuiteFailureException( message, object ) ;
    }
    catch ( SuiteFailureException e ) {
      e.printStackTrace();
      Runtime.getRuntime().halt(1);
    }
  }
  
  /**
   * Override the log level for a logger. Provides a simple and safe way to use the Slf4j API to change a log level for
   * the duration of a test.
   * <p/>
   * The calling test does not need to handle reverting the level change; {@link #afterMethod(Throwable)} is
   * automatically called after the test method is complete, which handles all reverting automatically.
   *
   * @param logger Slf4j Logger
   * @param level {@link LogLevel} to which the logger level will be set
   */
  protected void setLoggerLevel(Logger logger, LogLevel level) {
    getLoggerChangesManager().setLoggerLevel(logger, level);
  }

  /**
   * Attach a log capture appender to the specified Slf4j logger.
   * <p/>
   * The calling test does not need to handle reverting the capturer; {@link #afterMethod(Throwable)} is
   * automatically called after the test method is complete, which handles all reverting automatically.
   *
   * @param logger Slf4j Logger
   * @return A capturing logger that will capture log events logged to the specified logger
   */
  protected CapturingLogger startLogCapture(Logger logger) {
    return getLoggerChangesManager().startLogCapture(logger);
  }
}
