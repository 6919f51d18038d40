/*
 * Builds a JUnit suite of every test type that extends the given base class, with the environment
 * found automatically.
 */
package gw.api.test;

import gw.testharness.v3.PLSuite;

import java.util.Objects;

import junit.framework.Test;

public class SuiteBuilder {
  private Class<? extends TestClass> _baseClass;
  private String _suiteName;

  public SuiteBuilder(Class<? extends TestClass> baseClass) {
    Objects.requireNonNull(baseClass, "baseClass is null");
    _baseClass = baseClass;
  }

  public SuiteBuilder withSuiteName(String suiteName) {
    Objects.requireNonNull(suiteName, "suiteName is null");
    _suiteName = suiteName;
    return this;
  }

  public Test build() {
    PLSuite<?> _testSuite = new PLSuite<>()
        .withTestSuperType(_baseClass)
        .determineEnvironmentAutomatically()
        .fastTestEnvironmentFinder();
    // With no name set, the suite is marked as carrying no suite annotation, not given a default
    // name.
    if (_suiteName != null) {
      _testSuite.withSuiteName(_suiteName);
    } else {
      _testSuite.withNoSuiteAnnotation();
    }
    return _testSuite;
  }

}
