package gw.testharness;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Map;

/**
 * Browser-driving operations exposed to Gosu smoke tests; most return an Object describing the
 * page reached.
 */
@PublishInGosu
public interface ISmokeTest {
  
  /**
   * Gets the current page descriptor
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Object getCurrentPage();

  /**
   * Gets the current worksheet descriptor
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Object getCurrentWorksheet();
  
  /**
   * Accepts a confirmation dialog and returns its message
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String dismissAndGetConfirmation();
  
  /**
   * Accepts an alert dialog and returns its message
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String dismissAndGetAlert();

  /**
   * Refresh the current page
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Object refreshPage();

  /**
   * Go to a specific entry point
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Object goToEntryPoint(String clsName);

  /**
   * Go to a specific entry point, with parameters
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Object goToEntryPoint(String clsName, Map<String, String> params);

}
