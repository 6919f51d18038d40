/*
 * Constant data-set definition handed out by BCPStatsMock.getDataSetDef, with every getter
 * ignoring its arguments. The pattern and translator getters return null and the arrays are empty.
 * Each min/max dummy-count pair is equal: 3 and 3 users and 1 and 1 group per perf group, and 5
 * and 5 users per dummy group.
 */
package com.elnovio.testharness.datagen.bcp;

import com.elnovio.commons.performance.gmeter.ContactSubtypeNameTranslator;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;

import gw.entity.IEntityType;

class MockDataSetDef implements PerfDataSetDefBase {
    public String getPhoneNumberPattern() {
        // Null rather than an empty pattern, so code that reads it has to handle null.
        return null;
    }

    public String getEMailAddressPattern() {
        return null;
    }

    public String[] getRoleNamesForUser() {
        return new String[0];
    }

    public int getNumUsersPerGroup() {
        return 0;
    }

    public int getNumGroupsPerIntermediateGroup() {
        return 5;
    }

    public int getMinDummyUsersPerPerfGroup() {
        return 3;
    }

    public int getMaxDummyUsersPerPerfGroup() {
        return 3;
    }

    public int getMinDummyGroupsPerPerfGroup() {
        return 1;
    }

    public int getMaxDummyGroupsPerPerfGroup() {
        return 1;
    }

    public int getMinDummyUsersPerDummyGroup() {
        return 5;
    }

    public int getMaxDummyUsersPerDummyGroup() {
        return 5;
    }

    public int[][] getPercentageUsersAdditionalGroups() {
        // The outer array has length zero, so there are no rows of additional-group percentages at
        // all.
        return new int[0][];
    }

    public int getTotalNumUsers() {
        return 60;
    }

    public int getNumOfLinkedContactForSubtype(IEntityType subtype, int dbSize) {
        // Returns 1000 whatever the subtype and dbSize.
        return 1000;
    }

    public ContactSubtypeNameTranslator getContactSubtypeNameTranslator() {
        return null;
    }

    public boolean isGenerateMultByte() {
        return false;
    }

    public boolean shouldUseReplicationOffset() {
        return false;
    }

}
