/*
 * Counts the app server as JBoss when the gw.appserver system property starts with "jboss"; an
 * unset property means not met.
 */
package gw.testharness.environmentalcondition;

import gw.testharness.IEnvironmentalCondition;

public class JBossAppServerCondition implements IEnvironmentalCondition {
  public JBossAppServerCondition() {
  }

  @Override
  public boolean isConditionMet() {
    final String appServName = System.getProperty("gw.appserver");
    // The prefix check is case-sensitive: "jboss7" matches, "JBoss" does not.
    return appServName != null && appServName.startsWith("jboss");
  }
}
