// Stand-in for the platform test framework's test class (a JUnit 3 test case): JUnit runs each test method through
// runBare, which sets up the class's environment (see TestExecutionManager) and calls beforeTestClass before the
// first test method of the class that runs in this JVM, beforeTestMethod and afterTestMethod (with the test's
// failure, or null) around each, and afterTestClass after the last one; a failure of the test or of the hooks fails
// the test.
package gw.test;

import com.elnovio.api.test.TestExecutionManager;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public abstract class TestClass extends TestCase {
  /** For each class with a test running, the number of its test methods still to run. */
  private static final Map<Class<?>, Integer> _testsToRun = new HashMap<Class<?>, Integer>();

  protected TestClass() {
  }

  protected TestClass(String testClassName) {
    super(testClassName);
  }

  static final TestExecutionManager EXECUTION_MANAGER = new TestExecutionManager();

  public TestExecutionManager getExecutionManager() {
    return EXECUTION_MANAGER;
  }

  /** The environment the class runs in unless a suite gives another. */
  public TestEnvironment createDefaultEnvironment() {
    return new TestEnvironment();
  }

  /** The stand-in's test methods carry no metadata beyond their annotations, which are read where needed. */
  public void initMetadata(String methodName) {
  }

  /** The test method alone, without the hooks around it. */
  public void reallyRunBare() throws Throwable {
    runTest();
  }

  /** The type of the test class in the type system. */
  public IType getType() {
    return TypeSystem.get(getClass());
  }

  /** The name of the type of the test class. */
  public String getTypeName() {
    return getType().getName();
  }

  public void beforeTestClass() {
  }

  public void beforeTestMethod() {
  }

  public void afterTestMethod(Throwable possibleException) {
  }

  public void afterTestClass() {
  }

  /**
   * Unlike JUnit's TestCase.runBare, which wraps runTest in setUp and tearDown, this stub never
   * calls setUp or tearDown. Only the class and method hooks run around the test.
   */
  @Override
  public void runBare() throws Throwable {
    boolean first;
    synchronized (_testsToRun) {
      first = !_testsToRun.containsKey(getClass());
      if (first) {
        _testsToRun.put(getClass(), TestSpec.extractTestMethods(getClass()).size());
      }
    }
    Throwable failure = null;
    try {
      if (first) {
        getExecutionManager().beforeTestClass(this);
        beforeTestClass();
      }
      beforeTestMethod();
      try {
        runTest();
      } catch (Throwable t) {
        failure = t;
      }
      afterTestMethod(failure);
    } catch (Throwable t) {
      failure = failure == null ? t : failure;
    } finally {
      boolean last;
      synchronized (_testsToRun) {
        int left = _testsToRun.get(getClass()) - 1;
        last = left <= 0;
        if (last) {
          _testsToRun.remove(getClass());
        } else {
          _testsToRun.put(getClass(), left);
        }
      }
      if (last) {
        try {
          afterTestClass();
        } catch (Throwable t) {
          failure = failure == null ? t : failure;
        } finally {
          getExecutionManager().afterTestClass(this);
        }
      }
    }
    if (failure != null) {
      throw failure;
    }
  }
}
