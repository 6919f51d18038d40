/*
 * Reports the condition as met when SmokeTestRuntime says tests run in browser mode.
 */
package gw.testharness.environmentalcondition;

import com.elnovio.testharness.SmokeTestRuntime;

import gw.testharness.IEnvironmentalCondition;

public class BrowserModeCondition implements IEnvironmentalCondition {
  public BrowserModeCondition() {
  }

  @Override
  public boolean isConditionMet() {
    return SmokeTestRuntime.isBrowserMode();
  }
}
