/*
 * Counts the app server as Jetty only when the gw.appserver system property is unset; any value at
 * all makes it fail.
 */
package gw.testharness.environmentalcondition;

import gw.testharness.IEnvironmentalCondition;

public class JettyAppServerCondition implements IEnvironmentalCondition {
  public JettyAppServerCondition() {
  }

  @Override
  public boolean isConditionMet() {
    return System.getProperty("gw.appserver") == null;
  }
}
