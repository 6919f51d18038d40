/*
 * Met whenever SmokeTestRuntime is not in browser mode, the exact negation of BrowserModeCondition
 * for the same runtime state.
 */
package gw.testharness.environmentalcondition;

import com.elnovio.testharness.SmokeTestRuntime;

import gw.testharness.IEnvironmentalCondition;

public class ServerModeCondition implements IEnvironmentalCondition {
  public ServerModeCondition() {
  }

  @Override
  public boolean isConditionMet() {
    return !SmokeTestRuntime.isBrowserMode();
  }
}
