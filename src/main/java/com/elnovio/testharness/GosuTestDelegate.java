package com.elnovio.testharness;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.test.TestSpec;
import gw.testharness.TestBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A test of a type of the type system: the harness runs this delegate, which reads the environment and the tag
 * handlers from the type, creates an instance of the type and runs the test method and the class and method hooks
 * on that instance.
 */
public class GosuTestDelegate extends TestBase {
  private final IType _type;
  private final Integer _testCount;
  private TestBase _delegate;

  public GosuTestDelegate(String name, IType type, Integer testCount) {
    super(name);
    _type = type;
    _testCount = testCount;
  }

  /**
   * An error raised while the test machine prepares a test that runs on a remote server is marked as the test
   * machine's; locally it is thrown as it is.
   */
  public static void wrapTestMachineErrorIfNeeded(RuntimeException e) {
    // Only whether the property is set counts, not its value.
    if (System.getProperty("gw.remote.test") != null) {
      throw new RuntimeException("Error on the test machine: " + e, e);
    }
    throw e;
  }

  @Override
  public IType getTestInstanceIntrinsicType() {
    return _type;
  }

  public String getTestInstanceIntrinsicTypeName() {
    return _type.getName();
  }

  @Override
  public String getClassName() {
    return _type.getName();
  }

  public Integer getTestCountVariable() {
    return _testCount;
  }

  @Override
  protected int getSuiteTestCount() {
    // A count given by the suite wins; otherwise the backing class's test methods are read again
    // on every call.
    return _testCount != null ? _testCount : TestSpec.extractTestMethods(getTypeClass()).size();
  }

  private Class getTypeClass() {
    // The type must be an IJavaType; any other type fails here with a ClassCastException.
    return ((IJavaType) _type).getBackingClass();
  }

  /**
   * The instance of the type the test method runs on, created on first use.
   */
  public synchronized TestBase getTestBaseDelegateInstance() {
    if (_delegate == null) {
      try {
        try {
          // A constructor taking the test name is preferred; without one, the no-argument
          // constructor is used and the name is set afterwards.
          _delegate = (TestBase) getTypeClass().getConstructor(String.class).newInstance(getName());
        } catch (NoSuchMethodException e) {
          _delegate = (TestBase) getTypeClass().getConstructor().newInstance();
          _delegate.setName(getName());
        }
      } catch (InvocationTargetException e) {
        // An exception thrown by the test's constructor is rethrown through its cause, not through
        // the reflection wrapper.
        throw new RuntimeException(e.getCause());
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }
    return _delegate;
  }

  @Override
  protected void runTest() throws Throwable {
    // The test method must be public and take no arguments.
    invoke(getTestBaseDelegateInstance().getClass().getMethod(getName()));
  }

  @Override
  protected void beforeClass() throws Exception {
    // Setup runs the base hook first, then the instance's, and teardown reverses this, so the
    // instance's hooks always run inside the base ones.
    super.beforeClass();
    invokeHook("beforeClass");
  }

  @Override
  protected void afterClass() throws Exception {
    invokeHook("afterClass");
    super.afterClass();
  }

  @Override
  protected void beforeMethod() throws Exception {
    super.beforeMethod();
    invokeHook("beforeMethod");
  }

  @Override
  protected void afterMethod(Throwable possibleException) throws Exception {
    invokeHook("afterMethod", possibleException);
    super.afterMethod(possibleException);
  }

  /**
   * Runs the instance's own override of a hook, if it has one.
   */
  private void invokeHook(String name, Object... args) throws Exception {
    // Hooks with an argument are looked up as taking one Throwable, as afterMethod does.
    Class[] types = args.length == 0 ? new Class[0] : new Class[]{Throwable.class};
    // The walk stops before TestBase, so only the nearest override runs, once, and TestBase's own
    // version never runs here.
    for (Class c = getTestBaseDelegateInstance().getClass(); c != TestBase.class && c != null; c = c.getSuperclass()) {
      try {
        Method method = c.getDeclaredMethod(name, types);
        method.setAccessible(true);
        try {
          invoke(method, args);
        } catch (Exception | Error e) {
          // Exceptions and errors pass through unchanged; any other Throwable is wrapped because
          // this method declares only Exception.
          throw e;
        } catch (Throwable t) {
          throw new RuntimeException(t);
        }
        return;
      } catch (NoSuchMethodException e) {
        // look in the superclass
      }
    }
  }

  private void invoke(Method method, Object... args) throws Throwable {
    try {
      method.invoke(getTestBaseDelegateInstance(), args);
    } catch (InvocationTargetException e) {
      // Unwrapped so the caller sees the test method's own exception.
      throw e.getCause();
    }
  }
}
