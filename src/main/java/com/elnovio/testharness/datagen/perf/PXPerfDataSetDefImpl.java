/*
 * Data set definition that fixes 10 users per group and otherwise returns empty answers: no phone
 * or e-mail pattern, no roles or extra-group percentages, zero users and linked contacts, and no
 * replication offset.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.commons.performance.gmeter.ContactSubtypeNameTranslator;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.gmeter.PlatformPerfDataSetDef;

import gw.entity.IEntityType;

public class PXPerfDataSetDefImpl extends PlatformPerfDataSetDef implements PerfDataSetDefBase {

  /**
   * Creates the data set definition.
   * @param unitCount number of units to generate
   */
  public PXPerfDataSetDefImpl(int unitCount) {
    super(unitCount);
  }

  @Override
  public String getPhoneNumberPattern() {
    // This null goes unchanged to the person and company selectors when PLDatagenSelectorUtil
    // builds them from this definition.
    return null;
  }

  @Override
  public String getEMailAddressPattern() {
    return null;
  }

  @Override
  public String[] getRoleNamesForUser() {
    return new String[0];
  }

  @Override
  public int getNumUsersPerGroup() {
    // GenPerfGroup makes ceil(users / 10) groups from this value, e.g. 25 users give 3 groups.
    return 10;
  }

  @Override
  public int[][] getPercentageUsersAdditionalGroups() {
    return new int[0][];
  }

  @Override
  public int calculateNumUsers() {
    return 0;
  }

  @Override
  public int getNumOfLinkedContactForSubtype(IEntityType subtype, int dbSize) {
    return 0;
  }

  @Override
  public ContactSubtypeNameTranslator getContactSubtypeNameTranslator() {
    return ContactSubtypeNameTranslator.INSTANCE;
  }

  @Override
  public boolean shouldUseReplicationOffset() {
    return false;
  }
}
