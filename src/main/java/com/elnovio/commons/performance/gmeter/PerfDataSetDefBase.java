/*
 * Settings for generating a performance data set: contact patterns, user roles, and user and group
 * counts with min and max dummy ranges. They also include a table of extra-group percentages,
 * linked contacts per contact subtype, a subtype name translator and a replication offset switch.
 */
package com.elnovio.commons.performance.gmeter;

import gw.entity.IEntityType;

public interface PerfDataSetDefBase {
  public String getPhoneNumberPattern();

  public String getEMailAddressPattern();

  public String[] getRoleNamesForUser();

  public int getNumUsersPerGroup();

  public int getMinDummyUsersPerPerfGroup();

  public int getMaxDummyUsersPerPerfGroup();

  public int getNumGroupsPerIntermediateGroup();

  public int getMinDummyGroupsPerPerfGroup();

  public int getMaxDummyGroupsPerPerfGroup();

  public int getMinDummyUsersPerDummyGroup();

  public int getMaxDummyUsersPerDummyGroup();

  public int[][] getPercentageUsersAdditionalGroups();

  public int getTotalNumUsers();

  public int getNumOfLinkedContactForSubtype(IEntityType entityType,
                                             int contactCount);

  public ContactSubtypeNameTranslator getContactSubtypeNameTranslator();

  public boolean shouldUseReplicationOffset();
}
