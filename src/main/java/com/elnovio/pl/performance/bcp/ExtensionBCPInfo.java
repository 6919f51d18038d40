package com.elnovio.pl.performance.bcp;

import gw.entity.IEntityType;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An interface to allow extensions to easily add themselves to certain
 * lookup map, sets, etc. that requires cross-table knowledge (e.g. special
 * handling, replicate once, etc.)
 */
public interface ExtensionBCPInfo {
  /**
   * Add values from extension to the master list of tables to exclude. Params
   * here are passed by reference.
   */
  void addExclusions(final List<IEntityType> entityTypesToExclude);

  /**
   * Add values from extension to the master list of tables with columns that
   * require special handling. Params here are passed by reference.
   */
  void addSpecialHandlers(final Map<String, Map<String, PlatformBCPInfo.SpecialHandledColumnInfo>> tablesWithSpecialHandledColumns);

  /**
   * Add values from extension to the master list of tables with replicate once
   * tables. Params here are passed by reference.
   */
  void addReplicateOnce(final List<IEntityType> replicateOnceEntities);

  /**
   * Add values from extension to the master list of tables that are allowed to
   * have deleted rows.
   */
  void addAllowedDeletedRowsTables(final Set<String> allowedDeletedRowsTables);

}
