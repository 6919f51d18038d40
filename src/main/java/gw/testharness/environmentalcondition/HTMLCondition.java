/*
 * Holds whenever Ext rendering is off, in either runtime mode, which is the same result as
 * NotExtJSCondition.
 */
package gw.testharness.environmentalcondition;

import com.elnovio.pl.web.render.ext.ExtRenderUtil;

import gw.testharness.IEnvironmentalCondition;

public class HTMLCondition implements IEnvironmentalCondition {

  public boolean isConditionMet() {
    return !ExtRenderUtil.isUseExt();
  }

}
