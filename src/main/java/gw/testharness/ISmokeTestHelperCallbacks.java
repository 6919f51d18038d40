/*
 * Callbacks a smoke-test helper uses for results directory, server URL, names, logger and HTML
 * verification.
 */
package gw.testharness;

import java.io.File;

import org.slf4j.Logger;

/**
 * Extensions of the smoke testing.
 */
public interface ISmokeTestHelperCallbacks {
  public File getTestResultsDir();
  public String getAppServerURL();
  public String getTestClassName();
  public String getName();
  public String getAppName();
  public String getFullAppName();
  public Logger getLogger();
  public boolean shouldVerifyHtml();
}
