/*
 * Rewrites group names. A name starting with "Group " gets a number placed after the largest leaf
 * group number already in the table, plus the leaf groups of earlier replicates. Every other name
 * goes to `AbstractReplicationHandlerForUniqueName`, and `getDivider` supplies a single space.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.PerfResourceFactory;

public class ReplicationHandlerGroupName extends AbstractReplicationHandlerForUniqueName {
  public static final String LEAF_PERF_GROUP_NAME_PREFIX = "Group ";
  public static final String PARENT_PERF_GROUP_NAME_PREFIX = "Group.Parent ";

  public ReplicationHandlerGroupName(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableName, perfResourceFactory);
  }

  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {

    // `originalValue` must not be null here.
    if (originalValue.startsWith(LEAF_PERF_GROUP_NAME_PREFIX)) {
      // `getMaxValueFromDb` caches the result per column, so the table is queried once per column
      // for each handler.
      String maxValueInDb = getMaxValueFromDb(columnName);
      return replicateLeafPerfGroupName(originalValue, replicateIndex, maxValueInDb);
    } else {
      return super.replicate(originalValue, columnName, rowIndex, replicateIndex);
    }
  }

  protected String getDivider() {
    return " ";
  }

  /**
   * Unless the table's max name is a leaf group name, the base stays 0; the max is cached per
   * column by getMaxValueFromDb.
   */
  private String replicateLeafPerfGroupName(String originalValue, long replicateIndex, String maxValueInDb) {
    int maxGroupNumberInDb = 0;
    // An empty table gives "", which fails this check, so the base is 0.
    if (maxValueInDb.startsWith(LEAF_PERF_GROUP_NAME_PREFIX)) {
      maxGroupNumberInDb = Integer.parseInt(maxValueInDb.substring(LEAF_PERF_GROUP_NAME_PREFIX.length()));
    }

    int groupNumber = Integer.parseInt(originalValue.substring(LEAF_PERF_GROUP_NAME_PREFIX.length()));

    // the 'main' generated users are always grouped with their number
    PerfDataSetDefBase dataSetDef = _bcpStats.getDataSetDef();
    int numUsers = dataSetDef.getTotalNumUsers();
    // Integer division, for example 1000 users at 30 per group gives 33 leaf groups per replicate.
    int numLeafPerfGroups = numUsers / dataSetDef.getNumUsersPerGroup();

    Long rowCount = _bcpStats.getRowCount(_tableNameLowerCase);
    // The assert only runs when assertions are enabled. It unboxes `rowCount`, which must not be
    // null then.
    assert numLeafPerfGroups <= rowCount;
    // Example: DB max "Group 50", original "Group 3", 40 leaf groups and replicateIndex 2 give 50
    // + 3 + 40 = 93, so the result is "Group 93".
    long newGroupNumber = maxGroupNumberInDb + groupNumber + numLeafPerfGroups * (replicateIndex - 1);

    return LEAF_PERF_GROUP_NAME_PREFIX + newGroupNumber;
  }

}
