/*
 * Runs Cucumber's command-line runner on a Gosu-initialized class loader, exiting with its status.
 */
package gw.cucumber;

import com.elnovio.testharness.GosuAwareSuiteUtil;

public class Main {
  public static void main(String[] argv) throws Throwable {
    byte exitstatus = cucumber.api.cli.Main.run(argv, GosuAwareSuiteUtil.initGosu());
    System.exit(exitstatus);
  }
}
