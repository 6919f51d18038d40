/*
 * Counts the app server as WebLogic when gw.appserver starts with "weblogic"; an unset property
 * means not met.
 */
package gw.testharness.environmentalcondition;

import gw.testharness.IEnvironmentalCondition;

public class WebLogicAppServerCondition implements IEnvironmentalCondition {
  public WebLogicAppServerCondition() {
  }

  @Override
  public boolean isConditionMet() {
    final String appServName = System.getProperty("gw.appserver");
    return appServName != null && appServName.startsWith("weblogic");
  }
}
