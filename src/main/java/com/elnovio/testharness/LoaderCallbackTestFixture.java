/*
 * Connects a test to the table-import API and the data model loader support. A test fills the
 * staging tables from a bundle, then integrity-checks and loads them while expecting a given
 * number of errors. Staging population and load-history clearing each run in their own transaction
 * through DatabaseTransactionUtil. beforeMethod empties the staging, error and exclusion tables so
 * each test starts from nothing.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.Session;

import gw.api.webservice.tableImport.ITableImportAPI;
import gw.api.webservice.tableImport.TableImportImpl;
import gw.api.webservice.tableImport.TableImportResult;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.testharness.StagingTablesUtil;

/**
 * Utility class for tests of LoaderCallback.  Runs the loader's staging table population,
 * integrity checks and loads from within test transactions.
 */
public class LoaderCallbackTestFixture {

  public void beforeMethod()
      throws Exception {
    // clear out the staging, error and exclusion tables
    clearAllStagingTables();
  }

  public TableImportResult integrityCheckAndLoad()
      throws Exception {
    // The default allows references to existing rows and expects zero errors.
    return integrityCheckAndLoad(Boolean.TRUE);
  }

  public TableImportResult integrityCheckAndLoad(Boolean allowExistingRefs)
      throws Exception {
    return StagingTablesUtil.runIntegrityChecksOnStagingTablesAndLoadExpectingErrors(allowExistingRefs, 0);
  }

  public TableImportResult integrityCheckAndExpectErrors(int numExpectedErrors)
      throws Exception {
    // Always allows references to existing rows; only the expected error count varies.
    return StagingTablesUtil.runIntegrityChecksOnStagingTablesAndLoadExpectingErrors(Boolean.TRUE, numExpectedErrors);
  }

  public void populateStagingTablesFromBundle(final Bundle bundle, final boolean executeCallbacks)
      throws Exception {
    DatabaseTransactionUtil.executeInTx(new ActiveUserTransaction() {
      public void run() throws Exception {
        // executeCallbacks is forwarded unchanged. HandCodedValidationsTestFixture always passes
        // false here.
        DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().populateStagingTablesFromBundle(bundle, executeCallbacks);
      }
    });
  }

  public TableImportResult validate() throws Exception {
    // Calls integrityCheckStagingTableContents on the API directly and returns its result without
    // asserting any error count, unlike the StagingTablesUtil paths above.
    final TableImportResult tir = getTableImportAPI().integrityCheckStagingTableContents(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, null);
    return tir;
  }

  public void clearStagingTables()
      throws Exception {
    // Clears only the staging tables, while beforeMethod also clears the error and exclusion
    // tables.
    getTableImportAPI().clearStagingTables();
  }

  private void clearAllStagingTables()
      throws Exception {
    final ITableImportAPI ti = getTableImportAPI();
    ti.clearStagingTables();
    ti.clearErrorTable();
    ti.clearExclusionTable();
  }

  public void clearLoadHistory()
      throws Exception {
    DatabaseTransactionUtil.executeInTx(new ActiveUserTransaction() {
      public void run() throws Exception {
        DatabaseDependencies.getDatabase().getDataModel().clearLoadHistoryTables();
      }
    });
  }

  private ITableImportAPI getTableImportAPI() {
    // A new TableImportImpl is created on every call, so the fixture holds no API state between
    // calls.
    return new TableImportImpl();
  }

  public Session getSession() {
    return ServerDependencies.getTransactionManager().getSession();
  }

  public String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }
}
