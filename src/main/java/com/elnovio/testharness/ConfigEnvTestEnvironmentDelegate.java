/*
 * Resolves test directories from BuildProperties: support files come from the configured configenv
 * support-files root, and the root and its admin subdirectory come from the build root.
 */
package com.elnovio.testharness;

import com.elnovio.util.BuildProperties;

import java.io.File;

import org.slf4j.Logger;

public class ConfigEnvTestEnvironmentDelegate implements TestEnvironmentDelegate {
  protected Logger _logger;

  public ConfigEnvTestEnvironmentDelegate(Logger logger) {
    _logger = logger;
  }

  @Override
  public File getTestSupportFileRootDir() {
    // Logs the resolved path at warn level on every call, before building the File.
    _logger.warn("getTestSupportFileRootDir:- " + BuildProperties.getConfigenvSupportFilesRoot());
    return new File(BuildProperties.getConfigenvSupportFilesRoot());
  }

  @Override
  public File getRootDir() {
    return BuildProperties.getRootDir();
  }

  @Override
  public File getAdminDir() {
    return new File(BuildProperties.getRootDir(), "admin");
  }
}
