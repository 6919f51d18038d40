package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.system.smoketest.PLSmokeTestScriptManager;

/**
 * The PLSmokeTestScriptManager is a static object. It is set up through {@link #init(String[])}.
 */
public class GMeterScriptManager {

  /**
   * Stays null until init is called; get returns null before that.
   */
  private static PLSmokeTestScriptManager INSTANCE;

  public static void init(String[] scriptDirs) {
    // Calling init again replaces the shared instance for every caller.
    INSTANCE = PLSmokeTestScriptManager.createInstance(scriptDirs);
  }

  public static PLSmokeTestScriptManager get() {
    return INSTANCE;
  }

}
