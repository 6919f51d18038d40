/*
 * Holds one shared, process-wide record of whether dynaTrace runs, along with the Firefox profile
 * and agent edition set by enableDynatrace. Each edition carries the name of the environment
 * variable it uses.
 */
package com.elnovio.testharness;

/**
 * Stores runtime information on whether dynaTrace should be used
 */
public class DynatraceRuntime {
  public static final DynatraceRuntime INSTANCE = new DynatraceRuntime();

  public enum Edition {
    AJAX("DT_AE_AGENTACTIVE"),
    PAID("DT_AGENTACTIVE");

    private String _envVariable;

    Edition(String envVariable) {
      _envVariable = envVariable;
    }

    public String getEnvironmentVariable() {
      return _envVariable;
    }
  }

  private boolean _dynatraceEnabled = false;
  private String _firefoxProfile;
  private Edition _browserAgentEdition;

  private DynatraceRuntime() {
    //private constructor
  }

  public void enableDynatrace(String firefoxProfile, Edition edition) {
    // These asserts fire only when assertions are enabled; otherwise the state is set regardless.
    assert edition != null : "You need to specify which version of dynaTrace you want to run (paid or Ajax edition)";
    assert isRunningWindows() : "dynaTrace can only be enabled for Windows";

    _dynatraceEnabled = true;
    _firefoxProfile = firefoxProfile;
    _browserAgentEdition = edition;

  }


  public Edition getBrowserAgentEdition() {
    return _browserAgentEdition;
  }

  public String getFirefoxProfile() {
    return _firefoxProfile;
  }

  public boolean isDynatraceEnabled() {
    // Rechecks the OS here, so the flag alone never reports enabled when the OS name lacks "win".
    return _dynatraceEnabled && isRunningWindows();
  }

  private boolean isRunningWindows() {
    // The check is case-insensitive: "Windows 10" lowercases to "windows 10", which contains
    // "win".
    return System.getProperty("os.name").toLowerCase().indexOf("win") != -1;
  }
}
