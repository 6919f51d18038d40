/*
 * Holds, as string constants, the names of configuration roots that platform tests select. The
 * class has no behaviour of its own.
 */
package com.elnovio.testharness;

public class PLSharedConfigRoots {
  /**
   * These are the names of IResources within gw resource loading, to adjust the configuration that will be read.
   */


  public static final String NO_DOWNLINE_PERMISSIONS_CONFIG = "testConfigNoDownlinePermissions";
  /**
   * Each value is a resource name, not a path or a class. Renaming a constant's value changes
   * which configuration a test loads.
   */
  public static final String DOWNLINE_PERMISSIONS_CONFIG = "testConfigDownlinePermissions" ;
  public static final String ENCRYPTION_PLUGINS_CONFIG = "testConfigEncryption" ;
  public static final String MESSAGING_FAST_POLL_CONFIG = "testConfigMessageFastPolling" ;
  public static final String AB_AUTHENTICATION_GS_CONFIG = "abauthentication-gs-plugin-config" ;
  public static final String SINGLE_CURRENCY_DISPLAY_MODE = "testConfigSingleCurrencyDisplayMode" ;
  public static final String JAPANESE_LOCALE = "japanese-locale-config" ;
  public static final String LOG_EVENT_CONFIG = "log-events-config" ;
  public static final String DATABASE_STATISTICS = "testDatabaseStatisticsStatements" ;

  /**
   * The private constructor means the holder is never created; the constants are read through the
   * class name.
   */
  private PLSharedConfigRoots() {}
}
