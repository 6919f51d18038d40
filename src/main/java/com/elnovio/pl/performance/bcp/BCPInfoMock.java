/*
 * Supplies fixed, state-free answers to the queries it implements, so that the set-building in
 * BCPFiles keeps every listed file and each type goes only to the main users destination. The
 * setter and the where-clause hook do nothing. The queries return constants, empty lists or a
 * predicate that accepts all types.
 */
package com.elnovio.pl.performance.bcp;

import com.google.common.base.Predicate;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class BCPInfoMock implements IBCPInfo {

    @Override
    public List<IEntityType> getExcludedTypes() {
        // Nothing is excluded, so no file is removed for exclusion.
        return Collections.emptyList();
    }

    @Override
    public List<IEntityType> getReplicateOnceTypes() {
        // Nothing is replicated once either, so allTableFiles receives an empty list and returns
        // no files to remove.
        return Collections.emptyList();
    }

    @Override
    public Class getSpecialReplicationHandler(String tableName, String columnName) {
        return null;
    }

    @Override
    public String getSpecialLinguisticSearchColumnName(String entityName, String columnName) {
        return "";
    }

    @Override
    public List<TableFile> allTableFiles(List<IEntityType> entityTypes) {
        List<TableFile> result = new ArrayList<TableFile>();
        // Each type's string form serves as both table name and file name, one entry per type in
        // input order.
        for (IEntityType type : entityTypes) {
            result.add(new TableFile(type.toString(), type.toString()));
        }
        return result;
    }

    @Override
    public boolean shouldExcludeTempTables() {
        return false;
    }

    @Override
    public EnumSet<BCPDestination> getBCPFileDestinationForType(IEntityType type, boolean stagingDatagen, Set<IEntityType> typesToWriteToUsers) {
        return EnumSet.of(BCPDestination.USERS_MAIN);
    }

    @Override
    public void appendWhereClauseRestrictionToBCPTableQuery(StringBuilder sql, String tableAlias, IEntityType tableEntityType, boolean isStaging, boolean staging) {
      // no-op
    }

    @Override
    public Predicate<IEntityType> getSubTypeFilteringPredicate() {
        return new Predicate<IEntityType>() {
          @Override
          public boolean apply(@Nullable IEntityType input) {
            // Accepts every input, null included.
            return true;
          }
        };
    }

    @Override
    public boolean isStagingTableDataGeneratedToMainTables() {
        return false;
    }

    @Override
    public boolean areUsersOnlyInLeafGroups() {
        return true;
    }

    @Override
    public int getExpectedSeedSizeForPerfDatabases() {
        return 1;
    }

    @Override
    public boolean allowDeletesOnTableByShortName(String name) {
        return false;
    }

    /**
     * The count is discarded; nothing here reads it.
     */
    @Override
    public void setReplicationCount(int numReplications) {
        // no-op
    }

  @Override
  public String getTableNameForRootPublicID() {
    return "";
  }
}
