/*
 * Saves and restores test data sets by copying every non-temporary table into and out of
 * per-dataset shadow tables, and updates statistics on the base tables.
 * copyFromSourceTablesToShadowTables records in a static map which tables were empty when each
 * dataset was saved, and copyFromShadowTablesToSourceTables reads that map to skip shadow tables
 * recorded as empty. A restore first clears non-empty source tables from last to first and then
 * copies forward, both steps in one BootstrapTransaction. A null dataset name means the default
 * data set and serves as a map key like any other.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import gw.datatype.GWJdbcType;
import gw.pl.util.GWRunnable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataModelTestHarnessSupport {

  /**
   * Holds whether a shadow table is empty or actually had contents
   */
  private static Map<String, Map<String, Boolean>> _shadowTableContentsMap = new HashMap<String, Map<String,Boolean>>();  // key is dataset name, value is Map <tableName, isEmpty>

  /**
   * Backs up the source tables into the shadow tables inside a bootstrap transaction.
   */
  public static void copyFromSourceTablesToShadowTables(final String dataset) {
    PLLoggerCategory.SERVER_DATABASE.info("Saving tables to shadow tables for test harness using dataset " +
        (dataset == null ? "<default>" : dataset));
    Map<String, Boolean> mapForDataset = new HashMap<String, Boolean>();
    // The entry is registered before the transaction runs, so a save that fails partway leaves a
    // partly filled map for that dataset.
    _shadowTableContentsMap.put(dataset, mapForDataset);
    try {
      GWRunnable operation = new GWRunnable() {
        @Override
        public void run() {
          for (DBTable dbTable : getDBTables()) {
            if (!dbTable.isTemporary()) {
              // Emptiness is recorded before copying, and the dataset's old shadow rows are
              // deleted first so repeated saves do not pile up rows.
              mapForDataset.put(dbTable.getName(), isTableEmpty(dbTable.getName()));
              dbTable.deleteContentsOfShadowTable(dataset);
              dbTable.copyFromSourceTableToShadowTable(dataset);
            }
          }
        }
      };
      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
    } catch (Exception e) {
      // Any failure, TransactionException included, becomes a DBException carrying the original
      // message.
      throw new DBException(new DisplayKey("Java.Database.DBException.ShadowTableCopyError"),
          new Object[]{e.getMessage()}, e);
    }
  }

  /**
   * Creates an active upgrader only when there is no upgrader context; the finally block clears
   * the upgrader and the cached table objects only when this call created them, leaving an
   * existing context untouched.
   */
  public static void updateStatsOnBaseTables() {
    // Create an active upgrader if there is no upgrader context yet.
    Upgrader upgrader = null;
    if( UpgraderContext.getActiveContext() == null ) {
      upgrader = Upgrader.createNewActiveUpgrader(false);
    }
    try {
      for (DBTable dbTable : getDBTables()) {
        if (!dbTable.isTemporary()) {
          BeforeUpgradeTableInternalImplDoNotUse uTable = BeforeUpgradeTableInternalImplDoNotUse.get(dbTable.getName());
          uTable.updateStatistics();
        }
      }
    } finally {
      if (upgrader != null) {
        Upgrader.clearUpgrader(upgrader);
        BeforeUpgradeTableInternalImplDoNotUse.clear();
      }
    }
  }

  private static DBTable[] getDBTables() {
    return DatabaseDependencies.getDatabase().getDataModel().getDBTables();
  }

  /**
   * Restores the source tables from the shadow tables inside a bootstrap transaction.
   */
  public static boolean copyFromShadowTablesToSourceTables(String dataset) {
    boolean datasetPresent = true;
    PLLoggerCategory.TEST_DATABASE.info("Restoring tables for test harness using dataset " +
        (dataset == null ? "<default>" : dataset));
    if (dataset != null) {
      // Tests whether the dataset was ever saved by counting shadow user rows tagged with it;
      // single quotes are doubled, so a name a'b becomes a''b in the literal.
      String sql = "select count(*) from " + SchemaConstants.getConstants().getShadowTablePrefix() + "_user where " +
          "shadowDataSet" + "='" + dataset.replace("'", "''") + "'";
      List<Object[]> list = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.INTEGER}, sql);
      // With zero rows the restore still runs but uses the default data set, and the method
      // returns false.
      if ((Integer) list.get(0)[0] == 0) {
        // The specified data set is uninitialized, so fall back to the default data set
        dataset = null;
        datasetPresent = false;
      }
    }
    final String theDataset = dataset;
    try {
      GWRunnable operation = new GWRunnable() {
        @Override
        public void run() {
          DBTable dbTables[] = getDBTables();
          // Deletes run from the last table to the first, and only for tables that exist in the
          // catalog and have rows in themselves or their staging table.
          for (int index = dbTables.length - 1; index >= 0; index--) {
            if (DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(dbTables[index].getName()) && !isTableAndStagingTableEmpty(dbTables[index])) {
              dbTables[index].deleteContentsOfSourceTable();
            }
          }
          for (DBTable dbTable : dbTables) {
            // Tables recorded as empty at save time are skipped; with no map for the dataset, such
            // as after a JVM restart, every table is copied.
            if( !isShadowTableEmpty(dbTable.getName(), theDataset) ) {
              dbTable.copyFromShadowTableToSourceTable(theDataset);
            }
          }
        }
      };
      ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
      return datasetPresent;
    } catch (TransactionException te) {
      throw new RuntimeException("Error trying to copy contents of test harness shadow tables to source tables - " + te.getMessage(), te.getCause());
    }
  }

  private static boolean isShadowTableEmpty( String tableName, String dataset ) {
    Map<String, Boolean> mapForDataset = _shadowTableContentsMap.get(dataset);
    // An unknown dataset reports not empty, so its tables are copied rather than skipped.
    if( mapForDataset == null) {
      return false;
    }
    Boolean isEmpty = mapForDataset.get(tableName);
    return Boolean.TRUE.equals(isEmpty);
  }

  private static boolean isTableAndStagingTableEmpty(DBTable dbTable) {
    return isTableEmpty(dbTable.getName()) && (dbTable.getStagingTable() == null || isTableEmpty(dbTable.getStagingTable().getName()));
  }

  /**
   * Probes for a row with SELECT 1 limited to one row by the database's own syntax; a null result
   * means the table has no rows.
   */
  private static boolean isTableEmpty(String tableName) {
    Database db = DatabaseDependencies.getDatabase();
    String query = "SELECT 1 FROM " + tableName;
    String selectLimitedByRowCount = db.getDBSupport().getQuerySupport().getSelectLimitedByRowCount(query, 1);
    Integer result = DatabaseDependencies.getDatabaseAccessor().selectInteger(selectLimitedByRowCount);
    return result == null;
  }
}
