package com.elnovio.testharness;

/**
 * Base test type for all PH tests.
 *
 */
public interface IPHTest extends ITest {
  /**
   * Key for the PH host setting.
   */
  public final static String PH_HOST = "ph_host";
}
