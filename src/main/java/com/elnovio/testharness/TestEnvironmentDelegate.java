package com.elnovio.testharness;

import java.io.File;

/**
 * Supplies the root, admin and support-file directories for a test environment.
 */
public interface TestEnvironmentDelegate {

  /**
   * @return directory where to look for support files
   */
  File getTestSupportFileRootDir();

  File getRootDir();

  File getAdminDir();

}
