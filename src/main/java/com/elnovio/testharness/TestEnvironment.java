package com.elnovio.testharness;

import gw.fs.IDirectory;
import gw.testharness.ProductType;

import java.io.File;

import org.slf4j.Logger;

public interface TestEnvironment {
  /**
   * Shared holder for the process-wide test environment.
   */
  public static InstanceHolder INSTANCE = new InstanceHolder();

  /**
   * The full application name.
   */
  @Deprecated
  String getFullAppName();

  /**
   * The short application name.
   */
  @Deprecated
  String getAppName();

  String getStandardLoginPassword();

  String getAppServerURL();

  String getSoapAPIURL();

  /**
   * Get the product type of the running application
   */
  @Deprecated
  ProductType getProductType();

  File getTestSupportFileRootDir();

  File getTestSupportFile( String spec );

  File getTestSupportFile( String spec, boolean errorcheck );

  File getFile( String spec );

  File getFile( String spec, boolean errorcheck );

  IDirectory getFilesRoot();

  File getRootDir();

  File getAdminToolsDir();

  File getSampleDataDir();

  // to allow redirect of logging for the environment
  Logger getLogger();

  /**
   * Get the main temp directory.
   */
  File getTempDirectory();

  File getTestResultsDir();

  File getHungFile();

  /**
   * For singleton instance
   */
  public static class InstanceHolder {
    private TestEnvironment _instance;

    /**
     * Creates an AbstractTestEnvironment on the first call and returns that same instance on every
     * later call.
     */
    public TestEnvironment get() {
      if( _instance == null ) {
        _instance = new AbstractTestEnvironment();
      }
      return _instance;
    }
  }
}
