/*
 * Runs the inherited ElnovioSuite collection of server, remote and metadata tests over the single
 * database package, using a plain SuiteUtil.
 */
package com.elnovio.testharness.suites;

import com.elnovio.testharness.SuiteUtil;

import junit.framework.Test;

public class DatabaseSuite extends ElnovioSuite
{
  public static Test suite()
  {
    return new DatabaseSuite().getSuite();
  }

  @Override
  protected String[] getPackages() {
    return new String[] { "com.elnovio.pl.system.database" };
  }

  @Override
  protected SuiteUtil getAppSuiteUtil() {
    return new SuiteUtil();
  }
}
