/*
 * Holds only when Ext rendering is on and the smoke-test runtime is in browser mode.
 */
package gw.testharness.environmentalcondition;

import com.elnovio.pl.web.render.ext.ExtRenderUtil;
import com.elnovio.testharness.SmokeTestRuntime;

import gw.testharness.IEnvironmentalCondition;

public class ExtJSBrowserModeCondition implements IEnvironmentalCondition {

  public boolean isConditionMet() {
    return ExtRenderUtil.isUseExt() && SmokeTestRuntime.isBrowserMode();
  }
}
