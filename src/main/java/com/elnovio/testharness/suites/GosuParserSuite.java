/*
 * Limits the new-test suite to the Gosu parser package, and uses a flag to pick either tests that
 * extend TestBase or tests that don't.
 */
package com.elnovio.testharness.suites;

import com.elnovio.testharness.DoNotRunInHarnessTest;
import com.elnovio.testharness.NewTestElnovioSuite;

import gw.lang.reflect.IType;
import gw.testharness.TestBase;

import junit.framework.Test;

public class GosuParserSuite extends NewTestElnovioSuite implements DoNotRunInHarnessTest
{
  private static final String[] PACKAGES = new String[]{"gw.internal.gosu.parser"};

  public static Test suite() {
    GosuParserSuite suite = new GosuParserSuite();
    return suite.getNewSuite();
  }

  public GosuParserSuite()
  {
    setShouldIncludeNewTests(false);
  }

  @Override
  public boolean shouldIncludeClass( Class testClass ) {
    // The inherited filter runs first, so a class it rejects is never checked against the package.
    if (!super.shouldIncludeClass(testClass))
      return false;

    for (String packageName : PACKAGES) {
      if (testClass.getName().startsWith(packageName)) {
        // With the flag false, a class in the package is kept only if it does not extend TestBase;
        // with the flag true, it is kept only if it does.
        return isShouldIncludeNewTests() ? TestBase.class.isAssignableFrom(testClass)
                                          : !TestBase.class.isAssignableFrom(testClass);
      }
    }
    return false;
  }

  @Override
  public boolean shouldIncludeType( IType testClass )
  {
    // Types outside the package are rejected before the inherited type filter is consulted.
    for (String packageName : PACKAGES) {
      if (testClass.getName().startsWith(packageName)) {
        return super.shouldIncludeType(testClass);
      }
    }
    return false;
  }
}
