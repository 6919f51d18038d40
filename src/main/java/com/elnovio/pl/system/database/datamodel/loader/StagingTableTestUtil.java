/*
 * Static helpers for loader tests that drive staging-table loads against the live database. They
 * build raw SQL to insert and delete rows, keep the row counts in a
 * LoaderIntegrityCheckContainerContext in step with those writes, run the row-number,
 * ID-generation, load and integrity-check phases, and assert on the LoadError and LoadErrorRow
 * tables. beforeClass must run before getIntegrityChecks because it fills the two static maps that
 * method reads, and afterClass empties them again. Each phase helper calls setEndTime afterwards,
 * and raw writes go through the active connection, so later queries see them only after commit.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.QueryProcessorUtil;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBLoadResult;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderCallbackResults;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsStatus;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.QueryDebugUtil;
import com.elnovio.pl.system.database.support.OracleSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.testharness.DatabaseTransactionUtil;
import com.elnovio.testharness.mock.MockLoaderIntegrityCheckContainerContext;

import entity.LoadCommand;
import entity.LoadError;
import entity.LoadErrorRow;
import entity.LoadExclusion;

import gw.api.database.IQueryBeanResult;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import typekey.LoadCommandType;
import typekey.LoadErrorType;

@SuppressWarnings({"PMD"})
public final class StagingTableTestUtil {
  // Integrity checks per staging table, built with the last flag true; getIntegrityChecks returns
  // these when allReferencesAllowed is true. Null until beforeClass runs and again after
  // afterClass.
  private static Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> _allReferencesIntegrityChecks = null;
  // Same shape as the map above but built with the last flag false; getIntegrityChecks returns
  // these when allReferencesAllowed is false.
  private static Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> _existingAdminReferencesIntegrityChecks = null;

  private StagingTableTestUtil() {
  }

  // Builds both check maps once for the test class so each test can look checks up by staging
  // table without rebuilding them.
  public static void beforeClass() {
    _allReferencesIntegrityChecks = getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(null, false, true);
    _existingAdminReferencesIntegrityChecks = getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(null, false, false);
  }

  // After this, getIntegrityChecks throws NullPointerException until beforeClass runs again.
  public static void afterClass() {
    _allReferencesIntegrityChecks = null;
    _existingAdminReferencesIntegrityChecks = null;
  }

  // Installs an authenticated token for the system user; createLoadCommand then reads the calling
  // user ID from the same common dependencies.
  public static void beforeMethod() {
    final ServiceToken token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(PLDependencies.getUserFinder().findSystemUser());
    PLDependencies.getCommonDependencies().setServiceToken(token);
  }

  // Returns null for a staging table with no entry in the chosen map.
  public static List<LoaderSQLIntegrityCheck> getIntegrityChecks(DBStagingTable stagingTable, boolean allReferencesAllowed) {
    return allReferencesAllowed ? _allReferencesIntegrityChecks.get(stagingTable) : _existingAdminReferencesIntegrityChecks.get(stagingTable);
  }

  public static DBSupport getDBSupport() {
    return DatabaseDependencies.getDatabase().getDBSupport();
  }

  // Runs the block in a new transaction through the test harness; any exception from the block
  // propagates to the caller.
  public static ChangedBeans executeInTxCatchException(final ActiveUserTransaction block) throws Exception {
    return DatabaseTransactionUtil.executeInTx(block);
  }

  public static DBTable[] getDBTables() {
    return DatabaseDependencies.getDatabase().getDataModel().getDBTables();
  }

  // The mock context is built on the live data model, with null for its second argument.
  public static MockLoaderIntegrityCheckContainerContext getMockContext() {
    return new MockLoaderIntegrityCheckContainerContext(getDataModel(), null);
  }

  // The command lives in a fresh bundle that is not committed here. Its start time comes from the
  // system clock and its calling user from the current service token.
  public static LoadCommand createLoadCommand(final LoadCommandType type) {
    final Bundle bundle = new EntityBundleImpl();
    final LoadCommand loadCommand = new LoadCommand(bundle);

    final Date startTime = PLDependencies.getSystemClock().getDateTime();
    final Key userID = PLDependencies.getCommonDependencies().getCurrentUserID();
    loadCommand.setStartTime(startTime);
    loadCommand.setCommandType(type);
    InternalMethods.asLoadCommandInternal(loadCommand).setCallingUserID(userID);
    return loadCommand;
  }

  // Does nothing when the context does not persist beans. Otherwise it reloads the command by ID
  // into a new bundle, stamps the end time and hands the bundle to the context to commit.
  public static void setEndTime(LoaderIntegrityCheckContainerContext liccc) {
    if (liccc.persistBeans()) {
      final EntityBundleImpl bundle = new EntityBundleImpl();
      LoadCommand loadCommand = (LoadCommand) bundle.loadBean(liccc.getLoadCommandID());
      loadCommand.setEndTime(PLDependencies.getSystemClock().getDateTime());
      liccc.commitInstrumentation(bundle);
    }
  }

  public static DataModelLoaderSupport getDMLoaderSupport() {
    return getDataModel().getDataModelLoaderSupport();
  }

  public static DataModel getDataModel() {
    return DatabaseDependencies.getDatabase().getDataModel();
  }

  // Clears the managed tables of one table and empties both error tables, then commits so later
  // queries in the test see empty tables.
  public static void clearManagedAndErrorTablesAndCommit(DBTable table) {
    table.clearManagedTables();
    getDataModel().getDBTable(LoadError.TYPE.get()).clearTable();
    getDataModel().getDBTable(LoadErrorRow.TYPE.get()).clearTable();
    commit();
  }

  // With an empty list only the two error tables are cleared before the commit, which is how
  // cleanStagingTables uses it.
  public static void clearManagedAndErrorTablesAndCommit(List<DBTable> managedTableList) {
    for (final DBTable dbTable : managedTableList) {
      dbTable.clearManagedTables();
    }
    getDataModel().getDBTable(LoadError.TYPE.get()).clearTable();
    getDataModel().getDBTable(LoadErrorRow.TYPE.get()).clearTable();
    commit();
  }

  // Logs the statement with no bind values, then runs it on the active connection without
  // committing.
  public static void executeUpdate(String sql) {
    QueryDebugUtil.logSQL(false, sql, Collections.emptyList());
    ConnectionHandlerFactory.getActiveConnection().executeUpdate(sql);
  }

  // Runs the clear in its own transaction through executeInTxCatchException.
  public static void clearLoadHistoryTablesInTX() throws Exception {
    executeInTxCatchException(new ActiveUserTransaction() {
      public void run() throws Exception {
        StagingTableTestUtil.getDataModel().clearLoadHistoryTables();
      }
    });
  }

  public static void clearTableInTX(final AbstractTable table) throws Exception {
    executeInTxCatchException(new ActiveUserTransaction() {
      public void run() throws Exception {
        table.clearTable();
      }
    });
  }

  // Counts every LoadError row, because getRowCount gets no filter, and compares the count
  // exactly.
  public static void assertST_LoadErrorMatches(int numExpectedErrors) {
    Assert.assertTrue(getDBTable(LoadError.TYPE.get()).getRowCount(null) == numExpectedErrors);
  }

  public static void assertST_LoadErrorRowMatches(int numExpectedErrors) {
    Assert.assertTrue(getDBTable(LoadErrorRow.TYPE.get()).getRowCount(null) == numExpectedErrors);
  }

  public static DBTable getDBTable(IEntityType eit) {
    return getDataModel().getDBTable(eit);
  }

  public static void assertST_LoadErrorIsEmpty() {
    assertST_LoadErrorMatches(0);
  }

  // Takes the time from the database rather than the JVM, so inserted timestamps line up with
  // database-side defaults. It reads one row with one TIMESTAMP column and returns it as an SQL
  // literal.
  public static String getCurrentTimeAsInsertString() {
    final String timeSQL = getDBSupport().getSelectConstantFromOneRowSQL(getDBSupport().getCurrentTimestampExpressionSQL());
    final List list = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.TIMESTAMP}, timeSQL);
    final Object[] objects = (Object[]) list.get(0);
    final Date date = (Date) objects[0];
    return getDateTimeString(date);
  }

  // Converts the date to a timestamp and lets the database support render it as a literal for the
  // current dialect.
  public static String getDateTimeString(final Date dateValue) {
    return getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(dateValue), GWJdbcType.TIMESTAMP);
  }

  // Empties the staging table of every loadable table, deletes all LoadExclusion rows with raw
  // SQL, and then clears the error tables. The final commit also makes the exclusion delete
  // visible.
  public static void cleanStagingTables() {
    DBTable[] dbTables = StagingTableTestUtil.getDBTables();
    for (final DBTable dbTable : dbTables) {
      if (dbTable.isLoadable()) {
        final DBStagingTable stagingTable = dbTable.getStagingTable();
        stagingTable.clearTable();
      }
    }

    // delete the load exclusions
    final String sql = "DELETE FROM  "
        + TableMetadata.getTableMetadata(LoadExclusion.TYPE.get()).getTableName();
    StagingTableTestUtil.executeUpdate(sql);

    StagingTableTestUtil.clearManagedAndErrorTablesAndCommit(Collections.<DBTable>emptyList());
  }

  // Wraps generateRowNumbersInTX in a new transaction for callers that are not already inside one.
  public static void generateRowNumbers(final LoaderIntegrityCheckContainerContext lvcc) throws Exception {
    StagingTableTestUtil.executeInTxCatchException(new ActiveUserTransaction() {
      public void run() throws Exception {
        StagingTableTestUtil.generateRowNumbersInTX(lvcc);
      }
    });
  }

  // Must run inside a transaction; it stamps the command's end time once row numbers exist for the
  // staging tables.
  public static void generateRowNumbersInTX(LoaderIntegrityCheckContainerContext liccc) {
    StagingTableTestUtil.getDMLoaderSupport().generateRowNumbersForStagingTables(liccc);
    StagingTableTestUtil.setEndTime(liccc);
  }

  // Skips all work when the staging table is empty, unless the table generates its rows
  // internally. Otherwise it keeps this order: clear overwritten rows, number rows, generate IDs,
  // register the source table, run every callback's before step, load, then run every callback's
  // after step. Each callback gets a fresh, discarded results object, and each table a callback
  // reports is registered as modified.
  public static void generateRowNumbersIDsAndLoadSourceTable(LoaderIntegrityCheckContainerContext liccc, DBStagingTable stagingTable) {
    final DBStagingTableLoaderSupport loaderSupport = stagingTable.getLoaderSupport();

    final long stagingRowCount = stagingTable.getRowCount(null);
    if (stagingRowCount > 0 || stagingTable.generateInternallyIfAbsent()) {
      loaderSupport.clearOverwritten(liccc);
      loaderSupport.generateRowNumbers(liccc);
      loaderSupport.generateIDs(liccc);
      liccc.addModifiedSourceTable(stagingTable.getDBTable());

      final LoaderCallback[] callbacks = liccc.getLoaderCallbacks();
      for (LoaderCallback callback : callbacks) {
        LoaderCallbackResults results = new LoaderCallbackResults(callback);
        callback.executeBeforeInsertSelects(liccc, results);
      }

      loaderSupport.loadSourceTable(liccc);

      for (final LoaderCallback callback : callbacks) {
        final LoaderCallbackResults results = new LoaderCallbackResults(callback);
        callback.executeAfterInsertSelects(liccc, results);

        final List affectedDBTables = callback.getAffectedDBTables();
        for (final Object affectedDBTable : affectedDBTables) {
          liccc.addModifiedSourceTable((DBTable) affectedDBTable);
        }
      }
      StagingTableTestUtil.setEndTime(liccc);
    }
  }

  // Runs the integrity-check phase over the context's staging tables and stamps the end time
  // before returning the phase result.
  public static DBLoadResult integrityCheckStagingTablesInTX(LoaderIntegrityCheckContainerContext liccc) {
    final DBLoadResult integrityCheckResult = StagingTableTestUtil.getDMLoaderSupport().integrityCheckPhase(liccc);
    StagingTableTestUtil.setEndTime(liccc);
    return integrityCheckResult;
  }

  // Each loadable table gets rows 0 through 9, with LUWID and PublicID both set to the quoted loop
  // counter; for example, row 3 is ('3', '3'). Going through addRowToStagingTable adds one to the
  // container count per row, ten in total.
  public static void insert10RowsIntoEveryStagingTableWithOnlyLUWIDAndPublicIDColumnsPopulated(LoaderIntegrityCheckContainerContext lvcc) {
    final DBTable[] dbTables = StagingTableTestUtil.getDBTables();
    for (final DBTable dbTable : dbTables) {
      if (dbTable.isLoadable()) {
        for (int rowCtr = 0; rowCtr < 10; rowCtr++) {
          final NameValuePair[] pairs = new NameValuePair[] {
              StagingTableTestUtil.newPair("LUWID", Integer.toString(rowCtr)),
              StagingTableTestUtil.newPair("PublicID", Integer.toString(rowCtr))};
          StagingTableTestUtil.addRowToStagingTable(lvcc, dbTable, pairs);
        }
      }
    }
  }

  // The container count is lowered by the number of IDs passed, whether or not each DELETE
  // actually removes a row. Each ID is placed between single quotes in the SQL.
  public static void deleteRowsFromStagingTableByPublicID(LoaderIntegrityCheckContainerContext lvcc, IEntityType eit, String[] publicIDs) {
    final DBTable dbTable = StagingTableTestUtil.getDBTable(eit);
    final DBStagingTable stagingTable = dbTable.getStagingTable();

    long currentRowCount = lvcc.getLoaderIntegrityCheckContainer(dbTable).getNumRowsInStagingTable();
    lvcc.getLoaderIntegrityCheckContainer(dbTable).setNumRowsInStagingTable(currentRowCount - publicIDs.length);

    final String prefix = "DELETE FROM " + stagingTable.getName() + " WHERE PublicID = '";
    for (String publicID : publicIDs) {
      StagingTableTestUtil.executeUpdate(prefix + publicID + "'");
    }
  }

  // The count is read before the insert and stored after it, so a failing insert leaves the count
  // unchanged; currentCount += 1 stores the incremented value.
  public static void addRowToStagingTable(LoaderIntegrityCheckContainerContext lvcc, DBTable dbTable, NameValuePair[] pairs) {
    long currentCount = lvcc.getLoaderIntegrityCheckContainer(dbTable).getNumRowsInStagingTable();
    StagingTableTestUtil.addRowToTableCore(dbTable.getStagingTable().getName(), pairs);
    lvcc.getLoaderIntegrityCheckContainer(dbTable).setNumRowsInStagingTable(currentCount += 1);
  }

  // Same as addRowToStagingTable but writes to the operational table and tracks the source-table
  // count.
  public static void addRowToSourceTable(LoaderIntegrityCheckContainerContext lvcc, DBTable dbTable, NameValuePair[] pairs) {
    long currentCount = lvcc.getLoaderIntegrityCheckContainer(dbTable).getNumRowsInSourceTable();
    StagingTableTestUtil.addRowToTableCore(dbTable.getName(), pairs);
    lvcc.getLoaderIntegrityCheckContainer(dbTable).setNumRowsInSourceTable(currentCount += 1);
  }

  // Names and values are copied verbatim, so values must already be SQL literals such as those
  // built by the newPair methods. For example, (LUWID,'3') and (PublicID,'3') give INSERT INTO
  // T(LUWID, PublicID) VALUES ('3', '3').
  public static void addRowToTableCore(String tableName, NameValuePair[] pairs) {
    final StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO ").append(tableName).append("(");
    for (int ctr = 0; ctr < pairs.length; ctr++) {
      if (ctr > 0) {
        sb.append(", ");
      }
      sb.append(pairs[ctr].getName());
    }

    sb.append(") VALUES (");

    for (int ctr = 0; ctr < pairs.length; ctr++) {
      if (ctr > 0) {
        sb.append(", ");
      }
      sb.append(pairs[ctr].getValue());
    }

    sb.append(")");
    StagingTableTestUtil.executeUpdate(sb.toString());
  }

  // Reads every LoadError instance through the core finder, with no filter.
  public static List getAllLoadErrors() {
    return StagingTableTestUtil.toList(PLDependencies.getCoreFinder().baseGetAllInstances(LoadError.TYPE.get()));
  }

  public static List getAllLoadErrorRows() {
    return StagingTableTestUtil.toList(PLDependencies.getCoreFinder().baseGetAllInstances(LoadErrorRow.TYPE.get()));
  }

  // Checks that the given count matches the expected count and that the committed LoadErrorRow
  // count matches it too. Every LoadError must carry the given type and name the staging table,
  // compared case-insensitively. When asked, each error must also match a check of that type in
  // the container for the staging table's operational table.
  public static void assertAllLoadErrorsOfExpectedType(LoaderIntegrityCheckContainerContext lvcc,
                                                       DBStagingTable stagingTable,
                                                       LoadErrorType loadErrorType,
                                                       int numErrors,
                                                       int numExpectedErrors,
                                                       boolean checkContainerForOperationalTable) {
    // ensure all errors are committed to the database
    StagingTableTestUtil.commit();

    // The message is null when the counts agree and is built only for the failing case.
    Assert.assertTrue(
        numErrors == numExpectedErrors ? null : "Expected " + numExpectedErrors + " failures, but found " + numErrors,
        numErrors == numExpectedErrors);

    final List loadErrorRows = StagingTableTestUtil.getAllLoadErrorRows();
    Assert.assertEquals(numExpectedErrors, loadErrorRows.size());

    final List loadErrors = StagingTableTestUtil.getAllLoadErrors();
    LoaderIntegrityCheckContainer container = lvcc.getLoaderIntegrityCheckContainer(stagingTable.getDBTable());

    for (final Object loadErrorObject : loadErrors) {
      final LoadError loadError = (LoadError) loadErrorObject;
      Assert.assertTrue(loadError.getLoadErrorType().equals(loadErrorType));
      Assert.assertTrue(loadError.getTableName().equalsIgnoreCase(stagingTable.getName()));

      // Search stops at the first check whose type matches and that accepts this error.
      if (checkContainerForOperationalTable) {
        boolean found = false;
        for (LoaderSQLIntegrityCheck integrityCheck : container.getLoaderIntegrityChecks()) {
          if (integrityCheck.getLoadErrorType().equals(loadErrorType) && integrityCheck.matchesLoadError(loadError)) {
            found = true;
            break;
          }
        }
        Assert.assertTrue(found ? null : "Did not find loader integrity check for typecode " + loadErrorType.getCode(), found);
      }
    }
  }

  public static void commit() {
    final ConnectionHandler connectionHandler = ConnectionHandlerFactory.getActiveConnection();
    // commit on the active connection so that later queries in the same test see the updates
    connectionHandler.commitForEncryptionUpgrade();
  }

  // Stores the type key's code as a quoted string literal.
  public static NameValuePair<String, String> newPairForStagingTable(String name, TypeKey typeKey) {
    return newPair(name, typeKey.getCode());
  }

  // Renders the date through the datetime data type, so the literal follows the database's own
  // format.
  public static NameValuePair<String, String> newPair(String name, Date date) {
    return new NameValuePair<String, String>(name, PLDataTypes.datetime().asPersistentDataType().toSqlLiteral(date));
  }

  // Wraps the value in single quotes as-is, so the value must not itself contain a single quote.
  public static NameValuePair<String, String> newPair(String name, String value) {
    return new NameValuePair<String, String>(name, "'" + value + "'");
  }

  // Uses the bit data type's SQL literal for the Boolean.
  public static NameValuePair<String, String> newPair(String name, Boolean value) {
    return new NameValuePair<String, String>(name, PLDataTypes.bit().asPersistentDataType().toSqlLiteral(value));
  }

  // Integers are inserted unquoted.
  public static NameValuePair<String, String> newPair(String name, int value) {
    return new NameValuePair<String, String>(name, Integer.toString(value));
  }

  // Returns false only when running on Oracle and the statistics update returns 0. On other
  // databases it returns true without updating statistics.
  public static boolean updateDatabaseStatisticsWhenRunningAgainstOracle() {
    if (StagingTableTestUtil.getDBSupport() instanceof OracleSupport && DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(false, new DBStatisticsStatus(), true, false, false) == 0) {
      return false;
    }
    return true;
  }

  // Sums inconsistencies over all checks and prints one line for each check that found any. For
  // example, checks finding 0, 2 and 3 return 5 and print two lines.
  public static int integrityCheck(List<LoaderSQLIntegrityCheck> integrityChecks) {
    int numFailures = 0;
    for (LoaderSQLIntegrityCheck check : integrityChecks) {
      DBConsistencyCheckResult dbConsistencyCheckResult = check.run();
      int numInconsistencies = dbConsistencyCheckResult.getNumInconsistencies();
      if (numInconsistencies > 0) {
        numFailures += numInconsistencies;
        System.out.println("Num inconsistencies for \"" + dbConsistencyCheckResult.getConsistencyCheckDescription() + "\": " + numInconsistencies);
      }
    }
    return numFailures;
  }
  
  // Materialises the query result as a list through the query processor utility.
  private static List toList(IQueryBeanResult proc) {
    return QueryProcessorUtil.getResultsAsList( proc );
  }
}
