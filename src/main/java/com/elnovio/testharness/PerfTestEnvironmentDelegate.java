/*
 * An environment delegate for performance runs that supplies no file locations. Each of its three
 * directory getters throws UnsupportedOperationException, so callers must not ask it for paths.
 */
package com.elnovio.testharness;

import java.io.File;

public class PerfTestEnvironmentDelegate implements TestEnvironmentDelegate {
  public File getTestSupportFileRootDir() {
    throw new UnsupportedOperationException();
  }

  public File getRootDir() {
    throw new UnsupportedOperationException();
  }

  public File getAdminDir() {
    throw new UnsupportedOperationException();
  }
}
