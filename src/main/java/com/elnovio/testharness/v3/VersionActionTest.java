package com.elnovio.testharness.v3;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

/**
 * Implementing tests on this interface results in the {@link com.elnovio.testharness.v3.VersionActionTestFixture} being applied.
 */
public interface VersionActionTest {

  /**
   * This method returns the UpgradeApplicableTo type for the relevant test class
   *
   * @return upgrade applicable to
   */
  public UpgradeApplicableTo getApplicableTo();

  /**
   * This method returns the major version for the relevant test class
   *
   * @return major version
   */
  public int getMajorVersion();
}
