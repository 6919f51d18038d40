/*
 * Runs one smoke test method on its own thread during a load test. run() resolves the test class
 * through the Gosu type system, builds an instance, injects the loop manager, configuration and
 * numbers as properties, runs the beforeMethod hooks, signals readiness, runs the test method and
 * then the afterMethod hooks. The starting thread blocks in waitToBeReady until makeReady is
 * called. Errors are judged against the loop manager, and fatal ones are reported to the shared
 * GMeterRunMonitor.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.system.smoketest.ISmokeTestLoopManager;
import com.elnovio.commons.system.smoketest.ISmokeTestPerfTestConfiguration;
import com.elnovio.testharness.PerfActionLoggers;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ExceptionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/*
 * Thread that runs a single smoke test method as part of a load test.
 */

class GMeterTest extends Thread {

  private boolean _aboutToStart = false;
  private boolean _finished = false;
  private final Object _waiter = new Object();

  /**
   * Each listener here is registered with PerfTiming once, at the top of run(), so listeners added
   * after the thread has started are not registered.
   */
  private final List<IPerfEventListener> _listeners = new ArrayList<>();
  private final String _testClassName;
  private final String _testMethodName;
  private final GMeterRunMonitor _runMonitor;

  private final ISmokeTestPerfTestConfigurationInternal _testConfiguration;
  private final int _threadNumber;
  private final int _loadHostNumber;
  private final Object _lock;
  private boolean _isReady;

  public GMeterTest(ISmokeTestPerfTestConfigurationInternal testConfiguration,
                    int threadNumber, int loadHostNumber,
                    IPerfEventListener listener, GMeterRunMonitor runMonitor) {
    _listeners.add(listener);
    String scriptFilename = testConfiguration.getScriptFilename();
    // Expects a name like a.b.MyTest.testFoo(); the split below yields class a.b.MyTest and method
    // testFoo. The assert runs only when assertions are enabled.
    assert scriptFilename.endsWith("()") : "Script filename " + scriptFilename + " must end with parentheses";
    _testClassName = extractTestClassName(scriptFilename);
    _testMethodName = extractTestMethodName(scriptFilename);
    _testConfiguration = testConfiguration;
    _threadNumber = threadNumber;
    _loadHostNumber = loadHostNumber;
    _runMonitor = runMonitor;
    setName(_testClassName + "." + _testMethodName + "." + _threadNumber);
    _lock = new Object();
    _isReady = false;
    PerfActionLoggers.FRAMEWORK.debug("GMeterTest constructor, test class name: " + _testClassName);
    PerfActionLoggers.FRAMEWORK.debug("GMeterTest constructor, test method name: " + _testMethodName);
  }

  private String extractTestClassName(String testInfo) {
    // Everything before the last dot is the class name; a name with no dot gives -1 here and
    // substring throws StringIndexOutOfBoundsException.
    int dot = testInfo.lastIndexOf( '.' );
    return testInfo.substring(0, dot);
  }

  private String extractTestMethodName(String testInfo) {
    int dot = testInfo.lastIndexOf( '.' );
    // The method name lies between the last dot and the last opening parenthesis, so the trailing
    // () is dropped.
    return testInfo.substring(dot+1, testInfo.lastIndexOf( '('));
  }

  /**
   * Blocks until the test instance has completed initialization and is ready to rumble.
   */
  public void waitToBeReady() {
    synchronized (_lock) {
      // The flag is re-checked after every wakeup, and an interrupt is swallowed so the caller
      // keeps waiting until the test is ready.
      while (!_isReady) {
        try {
          _lock.wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  @Override
  public void run() {
    Object instance = null;
    Object tagHandler = null;
    IType testClass = null;
    // Created before the try block so the catch can still ask it whether the loop is done when
    // judging an error.
    ISmokeTestLoopManager loopManager =_testConfiguration.createLoopManager();
    try {
      // register the event listeners for timing events
      for ( IPerfEventListener listener : _listeners ) {
        PerfTiming.addEventListener( listener );
      }

      // initialize the test method tags, so that they're all ready for the method to execute

      try {
        // A reflective failure here reaches the outer catch while instance is still null, so no
        // afterMethod hooks run.
        tagHandler = constructSmokeTestTagHandler();
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
      testClass = TypeSystem.getByFullName( _testClassName );
      PerfActionLoggers.FRAMEWORK.debug("GMeterTest run(), test class name: " + _testClassName);
      PerfActionLoggers.FRAMEWORK.debug("GMeterTest run(), test method name: " + _testMethodName);
      // The test class must offer a constructor taking one String; it receives the test method
      // name.
      IConstructorInfo constructor = testClass.getTypeInfo().getConstructor( new IType[] {TypeSystem.getByFullName( "java.lang.String" )} );
      instance = constructor.getConstructor().newInstance(_testMethodName);
      ITypeInfo testTypeInfo = testClass.getTypeInfo();

      // init Loop property
      setValue(testTypeInfo, instance, "Loop", ISmokeTestLoopManager.class, loopManager);

      // init properties from the test configuration
      setValue(testTypeInfo, instance, "TestConfiguration", ISmokeTestPerfTestConfiguration.class, _testConfiguration);
      setValue(testTypeInfo, instance, "ThreadNumber", int.class, _threadNumber);
      setValue(testTypeInfo, instance, "LoadHostNumber", int.class, _loadHostNumber);

      // The tag handler's setup runs before the instance's own beforeMethod; a null parameter type
      // selects the one-argument handler overload.
      invokeMethodOnTagHandler(tagHandler, instance, "beforeMethod", null, null);
      invokeMethodOnTestInstance(instance, testClass, "beforeMethod");

      // Readiness is signalled only after setup, so ramp-up pacing in GMeterTestCase waits for
      // setup but not for the test method itself.
      makeReady();

      // A missing method is only logged, so the run then goes straight to teardown, where both
      // hooks get a null Throwable.
      invokeMethod( testTypeInfo, instance, _testMethodName );
      markTestMethodDone(instance, testClass);

      invokeMethodOnTagHandler(tagHandler, instance, "afterMethod", Throwable.class, null);
      invokeMethodOnTestInstance(instance, testClass, "afterMethod", Throwable.class, null);
    }
    catch ( Throwable t) {
      // Signalled first so a thread failing during setup never leaves its starter blocked in
      // waitToBeReady.
      makeReady();

      // Evaluated once: isErrorFatal asks the loop manager isDone(), which advances the loop.
      boolean fatal = isErrorFatal(t, loopManager);
      // A fatal error is logged and recorded; a non-fatal one, such as a loop halt, is treated as
      // a normal end.
      if (fatal) {
        PerfActionLoggers.FRAMEWORK.error("GMeterTest got a fatal error: " + t.getMessage() + " for: " + _testClassName + "_" + _testMethodName + " on thread: " + _threadNumber + " on load host: " + _loadHostNumber, t);
        // GMeterTestCase.execute throws this recorded failure after every thread has been joined.
        _runMonitor.runFailed(t);
      }
      else {
        PerfActionLoggers.FRAMEWORK.debug("GMeterTest ended normally for: " + _testClassName + "_" + _testMethodName + " on thread: " + _threadNumber + " on load host: " + _loadHostNumber);
      }

      // A null instance means the failure came before the test object existed, so there is nothing
      // to tear down.
      if (instance != null) {

        // Only fatal errors are passed to afterMethod; a non-fatal ending looks the same to the
        // hooks as a success.
        Throwable possibleException = fatal ? t : null;

          // make sure to run the "afterMethod" handlers, even if there's an exception
          // (afterMethod is still called even if beforeMethod fails)
          markTestMethodDone(instance, testClass);

          try {
            // The tag handler teardown runs first, as on success, so its failure page shows the page
            // of the failed step; its own errors are logged, not rethrown.
            invokeMethodOnTagHandler(tagHandler, instance, "afterMethod", Throwable.class, possibleException);
          } catch (Exception tagHandlerException) {
            // Teardown errors go through the same judgement, so they are logged as errors only
            // while the loop is not done and the cause is not a loop halt.
            if (isErrorFatal(tagHandlerException, loopManager)) {
              PerfActionLoggers.FRAMEWORK.error("SmokeTestTagHandler.afterMethod failed", tagHandlerException);
            }
          } finally {
            // The finally keeps the instance's afterMethod running even when the tag handler
            // teardown throws; an exception from it leaves run() after the finally below.
            invokeMethodOnTestInstance(instance, testClass, "afterMethod", Throwable.class, possibleException);
          }

      }
    } finally {
      makeReady();
    }
  }

  /**
   * Lets the test instance know that its test method has been run.
   */
  private void markTestMethodDone(Object instance, IType testClass) {
    invokeMethodOnTestInstance(instance, testClass, "setTestMethodDone");
  }

  /**
   * Returns false when the cause is a LoopHaltException or when the loop manager reports done,
   * logging a warning in the latter case unless the cause is an interrupt; any other error is
   * fatal.
   */
  private boolean isErrorFatal(Throwable t, ISmokeTestLoopManager loopManager) {

    if (ExceptionUtil.findExceptionCause(t) instanceof LoopHaltException) {
      // This is not an error, because it allows the loop manager to
      // gracefully break out of loops when the test is supposed to finish.
      return false;
    }
    else if (loopManager.isDone()) {
      // So if we see an interrupted exception afterwards, that's not an error, we're supposed to be ending now
      if (ExceptionUtil.findExceptionCause(t) instanceof InterruptedException) {
        return false;
      }
      else {
        PerfActionLoggers.FRAMEWORK.warn("Exception after GMeterTest loop is done.", t);
        return false;
      }
    }

    return true;
  }

  /**
   * Called when the test has completed, or been torn down, or set itself up. In any case we're
   * no longer waiting for the class to get instantiated.
   */
  private void makeReady() {
    // notifyAll wakes every caller blocked in waitToBeReady; setting the flag under the lock lets
    // them see it when they re-check.
    synchronized (_lock) {
      _isReady = true;
      _lock.notifyAll();
    }
  }

  private void invokeMethodOnTestInstance(Object instance,
                                          IType testClass,
                                          String methodName) {
    // A missing zero-argument method fails the assert only when assertions are enabled; otherwise
    // the call below throws NullPointerException.
    IMethodInfo methodInfo = testClass.getTypeInfo().getMethod( testClass, methodName, new IType[0] );
    assert methodInfo != null : methodName + " not found";
    methodInfo.getCallHandler().handleCall( instance, new Object[] {} );
  }

  private void invokeMethodOnTestInstance(Object instance,
                                          IType testClass,
                                          String methodName,
                                          Class<?> additionalParameterType,
                                          Object additionalParameter) {
    assert additionalParameterType != null;
    // Selects the overload whose single parameter is the Gosu type of the given Java class, such
    // as Throwable for afterMethod.
    IMethodInfo methodInfo = testClass.getTypeInfo().getMethod(testClass, methodName, new IType[]{TypeSystem.get(additionalParameterType)});
    assert methodInfo != null : methodName + " not found";
    methodInfo.getCallHandler().handleCall(instance, new Object[]{additionalParameter});
  }

  /**
   * Loaded by name at runtime and built through its public no-argument constructor; any reflective
   * failure goes to the caller.
   */
  private static Object constructSmokeTestTagHandler() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
    Class<?> clazz = Class.forName("com.elnovio.testharness.taghandlers.SmokeTestTagHandler");
    Constructor<?> constructor = clazz.getConstructor();
    return constructor.newInstance();
  }

  private static void invokeMethod(ITypeInfo testTypeInfo, Object instance, String methodName) {
    final IMethodInfo method = testTypeInfo.getMethod(methodName, new IType[0]);
    if (method != null) {
      method.getCallHandler().handleCall(instance, new Object[]{});
    } else {
      PerfActionLoggers.FRAMEWORK.error("No method with name: " + methodName);
    }
  }

  private static void invokeMethodOnTagHandler(Object handlerInstance,
                                               Object testInstance,
                                               String methodName,
                                               Class<?> additionalParameterType,
                                               Object additionalParameter) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException {
    // Both classes are resolved by name on every call; a null parameter type selects the
    // (TestBase) signature, otherwise (TestBase, type). An exception inside the handler surfaces
    // as InvocationTargetException, while a missing method is only logged.
    Class<?> tagHandlerClass = Class.forName("com.elnovio.testharness.taghandlers.SmokeTestTagHandler");
    Class<?> testBaseClass = Class.forName("gw.testharness.TestBase");
    try {
      if (additionalParameterType == null) {
        Method method = tagHandlerClass.getMethod(methodName, testBaseClass);
        method.invoke(handlerInstance, testInstance);
      } else {
        Method method = tagHandlerClass.getMethod(methodName, testBaseClass, additionalParameterType);
        method.invoke(handlerInstance, testInstance, additionalParameter);
      }
    } catch (NoSuchMethodException e) {
      PerfActionLoggers.FRAMEWORK.error("No method with name: " + methodName);
    }
  }

  private static void setValue(ITypeInfo testTypeInfo, Object instance, String propertyName, Class valueType, Object value) {
    IPropertyInfo property = testTypeInfo.getProperty(propertyName);
    property.getAccessor().setValue(instance, value);
  }

  public List<IPerfEventListener> getListeners() {
    return _listeners;
  }

  public void addListener(IPerfEventListener listener) {
    // Only listeners added before the thread starts are registered with PerfTiming.
    _listeners.add(listener);
  }
}
