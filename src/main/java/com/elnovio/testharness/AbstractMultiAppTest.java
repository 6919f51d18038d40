/*
 * Forwards each lifecycle hook of a multi-app test to an application-specific test class found by
 * reflection. Each hook runs the inherited version first and then the reflected method with the
 * same name. The reflected class and one instance of it are cached in static fields shared by
 * every instance. setupDependencies clears that cache before forwarding, so the later hooks of a
 * step all reuse the instance it creates. Exceptions thrown inside the reflected method are
 * unwrapped and rethrown as they were.
 */
package com.elnovio.testharness;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * For code shared between multiapp tests (these classes reside in the test harness).
 */
public abstract class AbstractMultiAppTest extends AbstractTest implements IMultiAppTest {
  protected static final String SHORT_APP_NAME_LOWER = "${LowerShortAppName}";
  protected static final String SHORT_APP_NAME_UPPER = "${UpperShortAppName}";
  protected static final String FULL_APP_NAME = "${FullAppName}";
  private static Class _class;
  private static Object _instance;

  public AbstractMultiAppTest(String name) {
    super(name);
    // Construction fails unless the concrete subclass lives in the multiapp package.
    assertTrue(getClass().getName().startsWith("com.elnovio.testharness.multiapp"));

    _class = null;
    _instance = null;
  }

  public String getUpperCaseAppName() {
    return getTestEnvironment().getAppName().toUpperCase();
  }

  public String getTestSuperclass() {
    return "com.elnovio.testharness.MultiAppXXTest";
  }

  /**
   * Create an instance of the "real" application-specific superclass, and invoke
   * the method.
   */
  protected Object callMethod(String methodname, Class[] paramTypes, Object[] params) throws Exception {
    try {
      // Java evaluates the invoke target before its arguments, so getRealTestClass has loaded
      // _class before getInstance reads it.
      return getMethod(getRealTestClass(), methodname, paramTypes).invoke(getInstance(), params);
    } catch (InvocationTargetException e) {
      return handleInvocationTargetException(e);
    }
  }

  /**
   * Create an instance of the "real" application-specific superclass, and invoke
   * the no-argument method.
   */
  protected Object callMethod(String methodname) throws Exception {
    try {
      return getMethod(getRealTestClass(), methodname, new Class[0]).invoke(getInstance());
    } catch (InvocationTargetException e) {
      return handleInvocationTargetException(e);
    }
  }

  /**
   * Rethrows the reflected method's own exception or error so callers see the original failure;
   * any other cause leaves the wrapper itself to be thrown.
   */
  private Object handleInvocationTargetException(InvocationTargetException e) throws Exception {
    Throwable cause = e.getCause();
    if (cause instanceof Exception)
      throw (Exception) cause;
    if (cause instanceof Error)
      throw (Error) cause;
    throw e;
  }

  Class getRealTestClass() throws Exception {
    if (_class == null) {
      String classname = getTestSuperclass();
      // Only the first "XX" is replaced; with app name "cc",
      // "com.elnovio.testharness.MultiAppXXTest" becomes "com.elnovio.testharness.MultiAppCCTest".
      int pos = classname.indexOf("XX");
      if (pos != -1)
        classname = classname.substring(0, pos) + getUpperCaseAppName() + classname.substring(pos + 2);

      try {
        _class = Class.forName(classname);
      } catch (Exception e) {
        e.printStackTrace();
        fail(e.getMessage());
      }
    }

    return _class;
  }

  private Object getInstance() throws Exception {
    if (_instance == null) {
      // The real class needs a public constructor taking one String, and it receives this test's
      // name.
      _instance = _class.getConstructor(String.class).newInstance(getName());
    }
    return _instance;
  }

  private Method getMethod(Class clazz, String methodname, Class[] paramTypes) {
    try {
      // getDeclaredMethod sees only members declared on this exact class, including non-public
      // ones, with exactly these parameter types; inherited methods are found by walking up the
      // superclass chain.
      return clazz.getDeclaredMethod(methodname, paramTypes);
    } catch (NoSuchMethodException e) {
      // method not found; look into superclass
      Class superclass = clazz.getSuperclass();
      if (superclass == null)
        throw new IllegalArgumentException("Method not found: " + methodname);
      return getMethod(superclass, methodname, paramTypes);
    }
  }

  protected void setupDependencies() throws Exception {
    super.setupDependencies();
    // invalidate the reflection-based metadata for the new test step
    _class = null;
    _instance = null;
    // Runs after the reset, so this call loads the class and builds the fresh instance that the
    // remaining hooks reuse.
    callMethod("setupDependencies");
  }

  protected void setupData() throws Exception {
    super.setupData();
    callMethod("setupData");
  }

  protected void afterSetupDataAndDependencies() throws Exception {
    super.afterSetupDataAndDependencies();
    callMethod("afterSetupDataAndDependencies");
  }

  protected void beforeTeardownDataAndDependencies() throws Exception {
    super.beforeTeardownDataAndDependencies();
    callMethod("beforeTeardownDataAndDependencies");
  }

  protected void teardownData() throws Exception {
    super.teardownData();
    callMethod("teardownData");
  }

  protected void teardownDependencies() throws Exception {
    super.teardownDependencies();
    callMethod("teardownDependencies");
  }

  /**
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    callMethod("setUp");
  }

  /**
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();
    callMethod("tearDown");
  }

  /**
   * Disable test if test fails.
   */
  protected void disableTestIfTestFails(Throwable t) throws Exception {
    // The parameter type is Throwable itself, so the real class must declare the method with
    // exactly that type.
    callMethod("disableTestIfTestFails", new Class[] { Throwable.class }, new Object[] { t });
  }

  protected void invokeStaticNoArgMethod(String fullyQualifiedClassName, String methodName) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    // With app name "cc", "a.${LowerShortAppName}.${UpperShortAppName}Util" becomes "a.cc.CCUtil".
    String className = fullyQualifiedClassName.replace(SHORT_APP_NAME_LOWER, getTestEnvironment().getAppName().toLowerCase());
    className = className.replace(SHORT_APP_NAME_UPPER, getTestEnvironment().getAppName().toUpperCase());
    className = className.replace(FULL_APP_NAME, getTestEnvironment().getFullAppName());
    Class<?> clazz = Class.forName(className);
    // getMethod finds only public methods, and invoke with a null target requires the method to be
    // static.
    Method method = clazz.getMethod(methodName);
    method.invoke(null);
  }
}
