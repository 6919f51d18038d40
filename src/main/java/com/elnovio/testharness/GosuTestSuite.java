package com.elnovio.testharness;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.test.ITestMetadata;
import gw.test.TestSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.TestSuite;

/**
 * The tests of a type of the type system, one {@link GosuTestDelegate} a test method, each with the metadata of the
 * type's and the method's annotations.
 */
public class GosuTestSuite extends TestSuite {
  private Throwable _warning;

  private GosuTestSuite(String name) {
    super(name);
  }

  /**
   * The suite of the type's test methods, or of the named ones only; null when there are none. A failure to read
   * them becomes the suite's warning.
   */
  public static GosuTestSuite createSuite(IType type, String... methods) {
    GosuTestSuite suite = new GosuTestSuite(type.getName());
    try {
      // A type that is not an IJavaType throws here, and that becomes the warning.
      List<String> names = TestSpec.extractTestMethods(((IJavaType) type).getBackingClass());
      if (methods != null && methods.length > 0) {
        names.retainAll(Arrays.asList(methods));
      }
      // Null comes only from an empty list of names; a failure still returns the suite.
      if (names.isEmpty()) {
        return null;
      }
      Collection<ITestMetadata> classMetadata = GosuAwareSuiteUtil.getTestClassMetadata(type);
      for (String name : names) {
        // Every test is given the suite's size, so getSuiteTestCount does not read the methods
        // again.
        GosuTestDelegate test = new GosuTestDelegate(name, type, names.size());
        IMethodInfo method = type.getTypeInfo().getMethod(name);
        List<ITestMetadata> metadata = new ArrayList<ITestMetadata>(GosuAwareSuiteUtil.getTestMethodMetadata(method));
        // Method metadata comes before the class metadata.
        metadata.addAll(classMetadata);
        test.addAllMetadata(metadata, false);
        suite.addTest(test);
      }
    } catch (Throwable t) {
      // Tests added before the failure stay in the suite.
      suite._warning = t;
    }
    return suite;
  }

  /**
   * One test of the type, as the remote redirector asks for it; testCount, when given, is the number of tests of
   * the class in the client's run.
   */
  public static Object createTest(IType type, String name, Integer testCount) {
    return new GosuTestDelegate(name, type, testCount);
  }

  public Throwable getTestSuiteWarning() {
    return _warning;
  }
}
