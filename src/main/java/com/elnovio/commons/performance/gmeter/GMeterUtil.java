/*
 * Static helpers and JVM-wide state for GMeter runs. One helper builds a .gtl result file name,
 * and another shortens a fully qualified perf action name. A flag and a job configuration live in
 * static fields, so every caller sees the same values. They stay false and null until
 * setRunningGMeter sets them, and nothing here clears them.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.system.smoketest.ISmokeTestPerfJobConfiguration;

public class GMeterUtil
{
  private static boolean _isRunningGMeter = false;
  private static ISmokeTestPerfJobConfiguration _jobConfiguration;

  private static final String ATHENA_SMOKE_TEST_FILE_EXTENSION = ".txt";

  public static String getTargetGTLFileName(String serverHostName, int serverPort, String shortTestName) {
    // Parts are joined with underscores, e.g. host "app1", port 8080 and test "Login" give
    // "app1_8080_Login.gtl".
    return serverHostName + "_" + serverPort + "_" + shortTestName + ".gtl";
  }

  public static String getShortPerfActionNameFromFullyQualifiedName(String fullyQualifiedName)
  {
    // Any slash selects path-style handling. Only the text after the last slash is kept, minus a
    // trailing ".txt", so "suites/login/Search.txt" becomes "Search".
    boolean isAthena = fullyQualifiedName.lastIndexOf('/') > -1;

    if (isAthena)
    {
      int extensionLength = 0;
      if (fullyQualifiedName.endsWith(ATHENA_SMOKE_TEST_FILE_EXTENSION))
      {
        extensionLength = ATHENA_SMOKE_TEST_FILE_EXTENSION.length();
      }

      return fullyQualifiedName.substring(fullyQualifiedName.lastIndexOf('/') + 1, fullyQualifiedName.length() - extensionLength);
    }
    else {
      // Otherwise the last ".test" splits class from method.
      int extensionPoint = fullyQualifiedName.lastIndexOf(".test");

      if (extensionPoint != -1)
      {
        int classPoint = fullyQualifiedName.lastIndexOf('.', extensionPoint - 1);
        // The class is the text between the previous dot and ".test", and the method is what
        // follows ".test" minus its last two characters. E.g. "a.b.Foo.testBar()" has ".test" at 7
        // and the previous dot at 3, giving "Foo" + "." + "Bar".
        return fullyQualifiedName.substring(classPoint + 1, extensionPoint) + "." + fullyQualifiedName.substring(extensionPoint + (".test").length(), fullyQualifiedName.length() - 2);
      }
      else
      {
        // Names with neither a slash nor ".test" come back unchanged.
        return fullyQualifiedName;
      }
    }
  }


  public static boolean isRunningGMeter() {
    return _isRunningGMeter;
  }

  public static ISmokeTestPerfJobConfiguration getJobConfiguration() {
    return _jobConfiguration;
  }

  public static void setRunningGMeter(PerfJobConfigurationImpl jobConfiguration) {
    // Both fields are set together, and there is no call that unsets them.
    _isRunningGMeter = true;
    _jobConfiguration = jobConfiguration;
  }
}
