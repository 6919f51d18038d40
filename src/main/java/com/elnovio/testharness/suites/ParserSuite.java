/*
 * Runs the inherited ElnovioSuite collection of server, remote and metadata tests over the single
 * Gosu parser package, using a plain SuiteUtil.
 */
package com.elnovio.testharness.suites;

import com.elnovio.testharness.SuiteUtil;

import junit.framework.Test;

public class ParserSuite extends ElnovioSuite
{
  public static Test suite() {
    return new ParserSuite().getSuite();
  }

  @Override
  protected String[] getPackages() {
    return new String[] { "gw.internal.gosu.parser" };
  }

  @Override
  protected SuiteUtil getAppSuiteUtil() {
    return new SuiteUtil();
  }
}
