/*
 * Negates the inherited Ext check, so it is met exactly when Ext rendering is off.
 */
package gw.testharness.environmentalcondition;

public class NotExtJSCondition extends ExtJSCondition {

  @Override
  public boolean isConditionMet() {
    return !super.isConditionMet();
  }

}
