package com.elnovio.testharness.v3;

import com.elnovio.testharness.GosuAwareSuiteUtil;

import gw.lang.reflect.IHasJavaClass;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class RunGosuTestSuite extends TestSuite {

  public static final String TEST_FQN = "gw.testharness.v3.test.fqn";

  /**
   * Builds the suite for the type named by the {@code gw.testharness.v3.test.fqn} system property.
   */
  public static Test suite() throws Exception {
    // Fails fast when the property is missing instead of looking up a null type name.
    String fqn = System.getProperty(TEST_FQN);
    if (fqn == null) {
      throw new IllegalArgumentException(TEST_FQN + " required system property is not set");
    }
    return createSuite(fqn);
  }

  public static Test createSuite(String gosuSuiteFqn) throws Exception {
    GosuAwareSuiteUtil.initGosu();

    // Assumes the named type has a Java backing class that is a TestCase; otherwise the casts
    // fail.
    Class<? extends TestCase> testClass = (Class<? extends TestCase>) ((IHasJavaClass)TypeSystem.getByFullName(gosuSuiteFqn)).getBackingClass();

    // use the class's own suite() method if it has one, otherwise build a suite from the class itself
    RunGosuTestSuite suite = new RunGosuTestSuite();
    try {
      Method method = testClass.getMethod("suite");
      // The static suite() is invoked with a null target; a suite() that is not static fails here.
      suite.addTest((Test) method.invoke(null));
    } catch (NoSuchMethodException e) {
      // Without a suite() method, JUnit builds the suite from the class's test methods.
      suite.addTestSuite(testClass);
    }
    return suite;
  }

}
