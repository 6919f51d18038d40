/*
 * Resolves test directories in a development checkout: the support files and root are both the
 * build root, and the admin directory sits under the application's cmdline build output.
 */
package com.elnovio.testharness;

import com.elnovio.util.BuildProperties;

import java.io.File;

@SuppressWarnings("LibraryVersions")
public class DevEnvTestEnvironmentDelegate implements TestEnvironmentDelegate {
  private String _appName;

  public DevEnvTestEnvironmentDelegate(String appName) {
    _appName = appName;
  }

  @Override
  public File getTestSupportFileRootDir() {
    return BuildProperties.getRootDir();
  }

  @Override
  public File getRootDir() {
    return BuildProperties.getRootDir();
  }

  @Override
  public File getAdminDir() {
    // For appName "ab" this gives <root>/app-ab/ab-cmdline/target/ab-cmdline/.
    return new File(BuildProperties.getRootDir(), "app-" + _appName + "/" + _appName + "-cmdline/target/" + _appName + "-cmdline/");
  }
}
