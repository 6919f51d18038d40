/*
 * Holds whenever Ext rendering is enabled, in either runtime mode; NotExtJSCondition inverts it.
 */
package gw.testharness.environmentalcondition;

import com.elnovio.pl.web.render.ext.ExtRenderUtil;

import gw.testharness.IEnvironmentalCondition;

public class ExtJSCondition implements IEnvironmentalCondition {

  public boolean isConditionMet() {
    return ExtRenderUtil.isUseExt();
  }
}
