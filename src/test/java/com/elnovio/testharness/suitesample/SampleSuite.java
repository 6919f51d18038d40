package com.elnovio.testharness.suitesample;

import com.elnovio.testharness.NewTestElnovioSuite;

import gw.lang.reflect.IType;

import junit.framework.Test;

/**
 * The README's example of a suite: the harness tests (TestBase) of this package, found on the class path by the
 * suite util of NewTestElnovioSuite.
 */
public class SampleSuite extends NewTestElnovioSuite {
  public SampleSuite() {
    // Takes in the TestBase classes of the package.
    setShouldIncludeNewTests(true);
  }

  public static Test suite() {
    return new SampleSuite().getNewSuite();
  }

  @Override
  public boolean shouldIncludeClass(Class testClass) {
    // The trailing dot keeps out packages that only start with this name, e.g. suitesample2. The
    // type filter below narrows the same way.
    return testClass.getName().startsWith(SampleSuite.class.getPackage().getName() + ".") && super.shouldIncludeClass(testClass);
  }

  @Override
  public boolean shouldIncludeType(IType type) {
    return type.getName().startsWith(SampleSuite.class.getPackage().getName() + ".") && super.shouldIncludeType(type);
  }
}
