package com.elnovio.testharness;

import gw.lang.ir.builder.IRBuilderMethods;
import gw.lang.ir.builder.IRClassBuilder;
import gw.lang.ir.builder.IRElementBuilder;
import gw.lang.ir.builder.IRMethodBuilder;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.JavaTypes;
import gw.testharness.DoNotRunInHarness;
import gw.util.GosuClassUtil;

import java.lang.reflect.Constructor;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * A suite that stands in for a test class that could not be initialized.  It generates a class with the
 * name of the failed test class whose tests all fail with the initialization error, so that the error
 * gets reported instead of going unnoticed.
 */
@DoNotRunInHarness
public class TestInitializationFailureTest extends TestSuite implements DoNotRunInHarnessTest, ITestWrapper {
  /**
   * Name of the test class whose initialization failed. Reports use it in place of this suite's
   * class.
   */
  private final String _className;
  /**
   * One loader shared by every instance. A given class name can be defined only once in it.
   */
  private static ClassLoader _classLoader;

  public TestInitializationFailureTest( String className, final Throwable throwable ) {
    super( className );
    try {
      _className = className;
      System.err.println("Error initializing " + className + ": " + throwable );
      throwable.printStackTrace( System.err );

      // We dynamically create a class that will be instantiated instead of the SUT class, which we want to avoid
      IRClassBuilder classBuilder = new IRClassBuilder( className, FailureTest.class );
      // Relies on FailureTest having exactly one public constructor, taking (name, className,
      // throwable).
      Constructor<?> superCtor = FailureTest.class.getConstructors()[0];

      IRMethodBuilder ctor = classBuilder.createConstructor()._public().copyParameters(superCtor);
      // The generated constructor only passes its arguments to FailureTest's constructor and
      // returns.
      ctor.body( new IRElementBuilder[]{IRBuilderMethods._superInit(IRBuilderMethods.passArgs(IJavaClassInfo.Util.get(superCtor))), IRBuilderMethods._return()} );

      // Define the class by loading it with the loader
      Class clazz = classBuilder.define( getLoader() );

      // One failing test per test method of the SUT, if they can be found; otherwise, just one test method that dies
      List<String> methodNames = new ArrayList<>();
      try {
        for (IMethodInfo method : TypeSystem.getByFullName(className).getTypeInfo().getMethods()) {
          // Follows the JUnit 3 shape: a name starting with "test", no parameters and a void
          // return.
          if (method.getDisplayName().startsWith("test") && method.getParameters().length == 0 && method.getReturnType().equals(JavaTypes.pVOID())) {
            methodNames.add(method.getDisplayName());
          }
        }
      } catch (Throwable t) {
        // A partial list is dropped, so the suite never reports only some of the methods.
        methodNames.clear();
      }
      if (methodNames.isEmpty()) {
        // "a.b.FooTest" gives the single method "testInitializeTest_FooTest".
        methodNames.add("testInitializeTest_" + GosuClassUtil.getNameNoPackage(className));
      }

      // Generate all the fake failure test cases
      for (String methodName : methodNames) {
        // The argument order must match the FailureTest constructor.
        addTest((Test) clazz.getConstructors()[0].newInstance(methodName, className, throwable));
      }
    } catch ( Throwable t ) {
      throw new RuntimeException( t );
    }
  }

  /**
   * Created lazily under the class lock. Its parent is this class's loader, so generated classes
   * can resolve FailureTest.
   */
  private static synchronized ClassLoader getLoader() {
    if (_classLoader == null) {
      _classLoader = new SecureClassLoader( TestInitializationFailureTest.class.getClassLoader() ) {};
    }
    return _classLoader;
  }

  @Override
  public String getClassName() {
    return _className;
  }

  @Override
  public Object getTest() {
    return this;
  }
  
  public static class FailureTest extends TestCase {
    private final Throwable _throw;
    private final String    _fullClassName;

    public FailureTest(String name, String className, Throwable throwable) {
      super(name);
      _fullClassName = className;
      _throw = throwable;
    }

    protected void runTest() throws Throwable {
      // Every generated test fails with the original initialization error as its cause.
      throw new RuntimeException("Error initializing " + _fullClassName, _throw );
    }
  }
}
