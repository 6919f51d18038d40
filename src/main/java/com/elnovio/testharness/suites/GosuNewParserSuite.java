/*
 * Uses the same package filter as GosuParserSuite, but with the flag set so that only TestBase
 * subclasses are kept.
 */
package com.elnovio.testharness.suites;

import junit.framework.Test;

public class GosuNewParserSuite extends GosuParserSuite
{
  public static Test suite() {
    GosuNewParserSuite suite = new GosuNewParserSuite();
    return suite.getNewSuite();
  }

  public GosuNewParserSuite()
  {
    // Runs after GosuParserSuite's constructor has set the flag to false, so this value wins.
    setShouldIncludeNewTests(true);
  }

}
