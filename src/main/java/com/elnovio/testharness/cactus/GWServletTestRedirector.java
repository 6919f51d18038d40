/*
 * Serves Cactus test requests sent by HTTP POST in one of two ways. A request carrying the
 * TestDescriptionRequestFlag parameter gets back the names of the test methods in the class named
 * by TestClassName, joined with semicolons. Any other request goes to a Cactus controller whose
 * GWTestCaller builds the test through the Gosu type system and copies request parameters onto it
 * before Cactus runs it. The public constants are the parameter names the caller reads. Each run
 * request also sets static state: the launched-directly flag on AbstractTest, the driving-app
 * handshake info and the SmokeTestRuntime settings.
 */
package com.elnovio.testharness.cactus;

import com.elnovio.testharness.AbstractTest;
import com.elnovio.testharness.GosuAwareSuiteUtil;
import com.elnovio.testharness.GosuTestSuite;
import com.elnovio.testharness.PlatformRemoteAppTestEnvironmentHandler;
import com.elnovio.testharness.SmokeTestRuntime;

import org.apache.cactus.internal.server.AbstractWebTestCaller;
import org.apache.cactus.internal.server.AbstractWebTestController;
import org.apache.cactus.internal.server.ServletImplicitObjects;
import org.apache.cactus.internal.server.WebImplicitObjects;
import org.apache.cactus.server.ServletTestRedirector;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.logging.LoggerCategory;
import gw.testharness.TestPropertyUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.Test;
import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;

/**
 * Cactus servlet redirector that either describes the tests of a class or runs a single test,
 * initializing the test's fields from the request parameters before it is run.
 */
public class GWServletTestRedirector extends ServletTestRedirector {

  /**
   * Flag and handshake parameter names read in GWTestCaller.setTestCaseFields. A missing flag
   * parses as false, and a missing or empty handshake value is skipped.
   */
  public static final String TEST_LAUNCHED_DIRECTLY = "testLaunchedDirectly";
  public static final String IS_FIRST_RUNNABLE_TEST_IN_CLASS = "isFirstRunnableTestInClass";
  public static final String IS_LAST_RUNNABLE_TEST_IN_CLASS = "isLastRunnableTestInClass";
  public static final String IS_LAST_IN_GW_SUITE = "isLastInGWSuite";
  public static final String PREFER_TO_SHUTDOWN_SERVER_AFTER_TEST = "preferToShutdownServerAfterTest";
  public static final String MULTI_APP_HAND_SHAKE_INFO = "multiAppPort";
  public static final String MULTI_APP_HAND_SHAKE_APPNAME_INFO = "multiAppName";
  /**
   * Read only when the test class is a Gosu class, and passed to GosuTestSuite.createTest.
   */
  public static final String TEST_COUNT = "testCount";

  /**
   * Passed to SmokeTestRuntime.init in the order they are declared here.
   */
  public static final String BROWSER_MODE = "browserMode";
  public static final String MINIMIZE_WINDOW = "minimizeWindow";
  public static final String RUN_EACH_TEST_IN_NEW_BROWSER = "runEachTestInNewBrowser";

  /**
   * The mode is chosen only by whether the flag parameter is present. The request is not checked
   * in any other way before it is dispatched.
   */
  public void doPost(final HttpServletRequest theRequest, final HttpServletResponse theResponse) throws ServletException {
    LoggerCategory.CONFIG.debug("------------- Start Servlet service");

    if (isTestDescriptionRequest(theRequest)) {
      handleTestDescriptionRequest(theRequest, theResponse);
    } else {

      // Cactus reaches the request and response through these objects. GWTestCaller reads
      // parameters from them via webImplicitObjects.
      final ServletImplicitObjects objects = new ServletImplicitObjects();
      objects.setHttpServletRequest(theRequest);
      objects.setHttpServletResponse(theResponse);
      objects.setServletContext(getServletContext());
      objects.setServletConfig(getServletConfig());
      final GWCactusTestController controller = new GWCactusTestController();
      controller.handleRequest(objects);
    }
  }

  /**
   * Determine if the servlet was called to describe the available tests or run a test.
   *
   * @param theRequest the http request
   * @return indicator of type of request.
   */
  private boolean isTestDescriptionRequest(final HttpServletRequest theRequest) {
    // Only the presence of the key matters, so a flag sent with an empty value still selects the
    // description path.
    final Map params = theRequest.getParameterMap();
    return params.containsKey("TestDescriptionRequestFlag");
  }

  /**
   * When a client calls this servlet to determine what tests can be run in the particular class, it obtains their individual
   * names for allowing one test to be executed (not the entire class).
   *
   * @param theRequest  - the originating http request to the servlet.
   * @param theResponse - the response to send the test names back on.
   * @throws javax.servlet.ServletException - will rarely apply; only if I/O problems on the response happen.
   */
  private void handleTestDescriptionRequest(final HttpServletRequest theRequest, final HttpServletResponse theResponse) throws ServletException {
    // Makes the class lookup below run against a refreshed type system.
    TypeSystem.refresh(false);

    final String className = theRequest.getParameter("TestClassName");
    final GosuAwareSuiteUtil suite = new GosuAwareSuiteUtil();
    suite.registerGosuRepositories();
    suite.addTypeToSuite(className);

    // Only tests wrapped in a GosuTestSuite add names. Each of their inner elements is cast to
    // TestCase and contributes its method name.
    final Enumeration<Test> tests = suite.getJunitSuite().tests();
    final List<String> testNames = new ArrayList<String>();
    while (tests.hasMoreElements()) {
      final Test t = tests.nextElement();
      if (t instanceof GosuTestSuite) {
        final Enumeration<Test> innerTests = ((GosuTestSuite) t).tests();
        while (innerTests.hasMoreElements()) {
          final TestCase it = (TestCase) innerTests.nextElement();
          testNames.add(it.getName());
        }
      } else {
        // Any other top-level test is reported on stdout and left out of the reply.
        System.out.println("Unexpected test: " + t.getClass());
      }

    }
    try {
      // Tests testA and testB give the body "testA;testB". A class with no Gosu tests gives an
      // empty body.
      theResponse.getOutputStream().print(StringUtils.join(testNames.iterator(), ";"));
      theResponse.getOutputStream().flush();
      theResponse.getOutputStream().close();
    } catch (IOException e) {
      // A failure writing the reply reaches the container as a ServletException.
      throw new ServletException(e);
    }
  }

  /**
   * The only override swaps in GWTestCaller, so Cactus uses the custom field setup and test
   * creation below.
   */
  private static class GWCactusTestController extends AbstractWebTestController {
    @Override
    protected AbstractWebTestCaller getTestCaller(final WebImplicitObjects theObjects) {
      return new GWTestCaller(theObjects);
    }
  }

  private static class GWTestCaller extends AbstractWebTestCaller {

    public GWTestCaller(final WebImplicitObjects theObjects) {
      super(theObjects);
    }

    /**
     * Casts the test to AbstractTest, so every test run through this redirector must extend it.
     */
    @Override
    protected void setTestCaseFields(final TestCase theTestCase) {

      final HttpServletRequest request = webImplicitObjects.getHttpServletRequest();

      // Both Boolean.valueOf and parseBoolean give true only for "true" in any case. For example,
      // "TRUE" gives true, while "yes" or null gives false. The launched-directly flag is static,
      // so it applies beyond this one test instance.
      AbstractTest.setTestLaunchedDirectly(Boolean.valueOf(request.getParameter(TEST_LAUNCHED_DIRECTLY)));
      ((AbstractTest) theTestCase).setFirstRunnableTestMethodInClass(Boolean.parseBoolean(request.getParameter(IS_FIRST_RUNNABLE_TEST_IN_CLASS)));
      ((AbstractTest) theTestCase).setLastRunnableTestMethodInClass(Boolean.parseBoolean(request.getParameter(IS_LAST_RUNNABLE_TEST_IN_CLASS)));
      ((AbstractTest) theTestCase).setLastInGWSuite (Boolean.parseBoolean(request.getParameter(IS_LAST_IN_GW_SUITE)));
      ((AbstractTest) theTestCase).setPreferToShutdownServerAfterTest(Boolean.parseBoolean(request.getParameter(PREFER_TO_SHUTDOWN_SERVER_AFTER_TEST)));

      // When a value is absent or empty, the setter is not called, so the handler keeps whatever
      // it held before.
      final String multiAppHandShakeInfo = request.getParameter(MULTI_APP_HAND_SHAKE_INFO);
      if (StringUtils.isNotEmpty(multiAppHandShakeInfo)) {
        PlatformRemoteAppTestEnvironmentHandler.setDrivingAppHandShakeInfo(multiAppHandShakeInfo);
      }
      final String multiAppHandShakeNameInfo = request.getParameter(MULTI_APP_HAND_SHAKE_APPNAME_INFO);
      if (StringUtils.isNotEmpty(multiAppHandShakeNameInfo)) {
        PlatformRemoteAppTestEnvironmentHandler.setDrivingAppHandShakeNameInfo(multiAppHandShakeNameInfo);
      }

      SmokeTestRuntime.init(Boolean.valueOf(request.getParameter(BROWSER_MODE)),
          Boolean.valueOf(request.getParameter(MINIMIZE_WINDOW)),
          Boolean.valueOf(request.getParameter(RUN_EACH_TEST_IN_NEW_BROWSER)));

      // Collects only the parameters that TestPropertyUtil recognizes, storing each under its
      // unmarshalled name with its unmarshalled first value. If two parameters unmarshal to the
      // same name, the one enumerated later wins.
      Map<String, Object> deserializedProperties = new HashMap<String, Object>();
      for (Enumeration parameterNames = request.getParameterNames(); parameterNames.hasMoreElements();) {
        String paramName = (String) parameterNames.nextElement();
        if (TestPropertyUtil.isParameter(paramName)) {
          deserializedProperties.put(TestPropertyUtil.unmarshalParameterName(paramName), TestPropertyUtil.unmarshalParameterValue(paramName, request.getParameter(paramName)));
        }
      }
      ((AbstractTest) theTestCase).setTestProperties(deserializedProperties);
    }

    /**
     * Cactus writes the test result to the servlet response through this writer.
     */
    @Override
    protected Writer getResponseWriter() throws IOException {
      return webImplicitObjects.getHttpServletResponse().getWriter();
    }

    @Override
    protected TestCase getTestClassInstance(final String theClassName,
                                            final String theWrappedClassName, final String theTestCaseName)
        throws ServletException {
      TestCase testInstance;
      // The wrapped class name is used when it is non-null, and the plain class name otherwise.
      final IType testClass = TypeSystem.getByFullName(theWrappedClassName != null ? theWrappedClassName : theClassName);
      if (testClass instanceof IGosuClass) {
        // A non-numeric testCount makes Integer.valueOf throw NumberFormatException, which this
        // method does not catch. When the parameter is absent, null is passed on to createTest.
        final String testCountString = webImplicitObjects.getHttpServletRequest().getParameter(TEST_COUNT);
        Integer testCount = null;
        if (testCountString != null) {
          testCount = Integer.valueOf(testCountString);
        }
        if (testCount != null) {
          System.out.println("Creating test " + theClassName + "(" + theWrappedClassName + ")." + theTestCaseName + " with testCount changed to " + testCount);
        }
        testInstance = (TestCase) GosuTestSuite.createTest(testClass, theTestCaseName, testCount);

      } else {
        // For non-Gosu classes a no-argument constructor is preferred, with the test name set
        // afterwards. Otherwise the constructor taking a String is called with the test name.
        try {
          IConstructorInfo constructor = testClass.getTypeInfo().getConstructor();
          if (constructor != null) {
            testInstance = (TestCase) constructor.getConstructor().newInstance();
            testInstance.setName(theTestCaseName);
          } else {
            constructor = testClass.getTypeInfo().getConstructor(JavaTypes.STRING());
            testInstance = (TestCase) constructor.getConstructor().newInstance(theTestCaseName);
          }
        } catch (Exception e) {
          // For class Foo, test testA and no wrapped class, the message reads "Error instantiating
          // class [Foo([testA], [null])]". Any exception raised while finding or invoking a
          // constructor is logged and rethrown.
          final String message = "Error instantiating class [" + theClassName + "([" + theTestCaseName + "], [" + theWrappedClassName + "])]";
          LoggerCategory.CONFIG.error(message, e);
          throw new ServletException(message, e);
        }
      }
      return testInstance;
    }
  }

}
