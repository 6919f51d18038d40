package com.elnovio.pl.performance.bcp;

import com.google.common.base.Predicate;

import gw.entity.IEntityType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * This interface instructs the framework to run various activities during
 * the different steps of activities.  The default implementation should just
 * return no-op stubs which cause the default datageneration behavior to occur.
 */
public interface IBCPInfo {

  /**
   * Values returned as EnumSet by getBCPFileDestinationForType, saying which file sets a type's
   * rows go to.
   */
  enum BCPDestination {USERS_STAGING, UNITS_STAGING, USERS_MAIN, UNITS_MAIN};

  /**
   * The IBCPInfo implementation must supply a list of entities which MemCRM will require
   * to be excluded from Seed Generation
   * @return a List<IEntityType> which must be excluded
   */
  List<IEntityType> getExcludedTypes();

  /**
   * The IBCPInfo implementation must supply a list of entities which MemCRM requires to be left alone during replication
   * This is logically the inverse of the set of tables that are replicated as part of datagen.
   */
  List<IEntityType> getReplicateOnceTypes();

  /**
   * Special instruction for setting a value in the BCP
   * @param tableName
   * @param columnName
   */
  Class getSpecialReplicationHandler(String tableName, String columnName);
  
  /**
   * The IBCPInfo implementation must supply a value if the linguistic search following the pattern
   * of the Contact tables Name1, providing Name2.  Name 1 will be derived from the BCP, so the "FDE" prefix
   * identifies it most likely as FDEName1, and therefore its partner column to be FDEName2
   * @param tableName one of the BCP files, e.g. FDE_Contact
   * @param columnName A column name which matches a linguistic search pattern, e.g. FDE_Name1
   * @return The string to update with, e.g. FDE_Name2 or null if none or another special handler will be used
   */
  String getSpecialLinguisticSearchColumnName(String tableName, String columnName);

  /**
   * Builds the list of table files to process for the given replication types.
   */
  List<TableFile> allTableFiles(List<IEntityType> dbReplicationTypes);

  boolean shouldExcludeTempTables();
  
  /**
   * Predicate that chooses which subtypes are kept during BCP processing.
   */
  Predicate<IEntityType> getSubTypeFilteringPredicate();

  /**
   * Appends restriction text to the query being built in sb, and should add nothing when no
   * restriction applies.
   */
  void appendWhereClauseRestrictionToBCPTableQuery(StringBuilder sb,
      String tableName, IEntityType aType, boolean bcpAllAncestors, boolean leafTypesOnly);
  
  /**
   * A type may go to several destinations at once, such as staging and main files.
   */
  EnumSet<BCPDestination> getBCPFileDestinationForType(IEntityType aType, boolean stagingType, Set<IEntityType> mainTables);
  
  boolean isStagingTableDataGeneratedToMainTables();

  /**
   * This determines the way the users are arranged into groups and levels.
   * Internal and un-exercised groups are created as necessary to accomplish this.
   * false means that the users will be randomly assigned across various levels in the group hierarchy
   * true means that the users will only appear in leaf nodes of the hierarchy
   */
  boolean areUsersOnlyInLeafGroups();
  
  /**
   * Expected seed size for performance databases.
   */
  int getExpectedSeedSizeForPerfDatabases();
  
  /**
   * Tells whether deletes are allowed on the table with this short name.
   */
  boolean allowDeletesOnTableByShortName(String shortName);

  /**
   * Passes in the replication count before generation uses it.
   */
  void setReplicationCount(int replicationCount);
  
  /**
   * Returns the name of the PLPublicIDs table. Return null to stay with default.
   */
  String getTableNameForRootPublicID();
}
