/*
 * A test version of the loader integrity-check context. The constructor creates one
 * MockLoaderIntegrityCheckContainer per table of the given data model, and tests reach these
 * containers through getLoaderIntegrityCheckContainer to set row counts. The load command, if
 * there is one, decides which staging tables are reported. Multithreaded work runs on the calling
 * thread. Encryption steps, instrumentation and step popping are no-ops. The statistics,
 * persistBeans and multithreading flags are fixed to false.
 */
package com.elnovio.testharness.mock;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.Futures;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.LoadCommand;
import entity.LoadStep;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import typekey.LoadCommandType;
import typekey.LoadStepType;

public class MockLoaderIntegrityCheckContainerContext implements LoaderIntegrityCheckContainerContext {

  public MockLoaderIntegrityCheckContainerContext(DataModel dm, LoadCommand loadCommand) {
    // A null loadCommand leaves both the ID and the type null, which makes getDBStagingTables
    // report the regular staging tables.
    if (loadCommand == null) {
      _loadCommandID = null;
      _loadCommandType = null;
    } else {
      _loadCommandID = loadCommand.getID();
      _loadCommandType = loadCommand.getCommandType();
    }

    // Each container is keyed by its DBTable and holds this context. A table that is not in
    // dm.getDBTables() at this point has no container, and lookups for it return null.
    DBTable[] dbtables = dm.getDBTables();
    for (DBTable dbTable : dbtables) {
      LoaderIntegrityCheckContainer lvc = new MockLoaderIntegrityCheckContainer(this, dbTable.getStagingTable());
      _loaderIntegrityCheckContainers.put(dbTable, lvc);
    }
    // Starts as an empty array, so getLoaderCallbacks returns no callbacks until
    // setLoaderCallbacks is called.
    _postPopulateExecutors = new LoaderCallback[0];
  }

  public boolean thresholdSurpassed(DBTable dbTable) {
    long dbTableRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInSourceTable();
    long stagingRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInStagingTable();
    // True only when the staging count is strictly greater. For example, source 5 and staging 5
    // gives false, and staging 6 gives true. Both counts start at 0, so this is false until they
    // are set.
    return stagingRowCount > dbTableRowCount;
  }

  public LoaderIntegrityCheckContainer getLoaderIntegrityCheckContainer(DBTable dbTable) {
    return _loaderIntegrityCheckContainers.get(dbTable);
  }

  public void addModifiedSourceTable(DBTable dbTable) {
    _modifiedDBTables.add(dbTable);
  }

  public DBTable[] getModifiedSourceTables() {
    // Backed by a set, so a table added twice appears once. The array order follows HashSet
    // iteration, not the order of adding.
    return _modifiedDBTables.toArray(new DBTable[_modifiedDBTables.size()]);
  }

  public Key getLoadCommandID() {
    return _loadCommandID;
  }

  public Date getBeginLoadTimestamp() {
    // Nothing in this class assigns this timestamp, so the result is null.
    return _beginPopulateTimestamp;
  }

  public LoaderCallback[] getLoaderCallbacks() {
    return _postPopulateExecutors;
  }

  // Stores the callbacks and numbers each one with its position in the array
  public void setLoaderCallbacks(LoaderCallback[] postPopulateExecutors) {
    // The given array is kept, not copied, and each callback is told its index, so three callbacks
    // get 0, 1 and 2. A null array or null element throws NullPointerException.
    _postPopulateExecutors = postPopulateExecutors;
    for (int ctr = 0; ctr < _postPopulateExecutors.length; ctr++) {
      _postPopulateExecutors[ctr].setInstantiationOrder(ctr);
    }
  }

  public boolean getUpdateDBStatisticsWithEstimates() {
    return false;
  }

  public boolean isOkayToReferenceExistingNonAdminRows() {
    return _okayToReferenceExistingNonAdminRows;
  }

  public void setOkayToReferenceExistingNonAdminRows(boolean okayToReferenceExistingNonAdminRows) {
    _okayToReferenceExistingNonAdminRows = okayToReferenceExistingNonAdminRows;
  }

  // Whether all staging table content must be persisted to the source columns.
  public boolean persistBeans() {
    return false;
  }

  public LoadStep createAndPushStep(Bundle b, Key loadCommandId, LoadStepType type) {
    // Creates the step in the given bundle and sets only its load command ID. No step stack is
    // kept, which is why popStep has nothing to undo.
    LoadStep ls = new LoadStep(b);
    InternalMethods.asLoadStepInternal(ls).setLoadCommandID(loadCommandId);
    return ls;
  }

  public void popStep(LoadStep ls) {
  }

  public List<DBStagingTable> getDBStagingTables() {
    // Zone staging tables are reported only when a load command exists and its type is
    // TC_ZONESOURCELOADED. The ID is checked first, so a context built without a command never
    // calls equals on the null type.
    if (_loadCommandID != null && _loadCommandType.equals(LoadCommandType.TC_ZONESOURCELOADED)) {
      return DatabaseDependencies.getDatabase().getDataModel().getDBZoneStagingTables();
    }
    return DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
  }

  public Key beginEncryptStep(String stepTitle, List<? extends DBColumn> encryptColumns, List<? extends DBColumn> noEncryptColumns, String selStmt, String updStmt, int fetchSize) {
    // The null key returned here is what endEncryptStep and persistEncryptChunk would then
    // receive, and both ignore it.
    return null;  // no-op
  }

  public void endEncryptStep(Key upgradeEncryptStepKey, int i) {
    //no-op
  }

  public void persistEncryptChunk(Key upgradeEncryptStepKey, int rowNumber, Date beginChunkTimeStamp) {
    // no-op
  }

  public Integer getNumThreadsIntegrityChecking() {
    // Always 1; setNumThreadsIntegrityChecking does not change it.
    return 1;
  }

  public void setNumThreadsIntegrityChecking(Integer numThreadsIntegrityChecking) {
    // no-op
  }

  public void commitInstrumentation(Bundle b) {
    // no-op
  }

  public void forceNonzeroRowCountsForAllStagingTables() {
    // Sets every container's staging count to 1, so thresholdSurpassed becomes true for each table
    // whose source count is still 0.
    for (LoaderIntegrityCheckContainer lvc : _loaderIntegrityCheckContainers.values()) {
      lvc.setNumRowsInStagingTable(1);
    }
  }

  public boolean useMultithreading() {
    return false;
  }

  // Runs every task on the calling thread and wraps each result in a completed future
  public <T> List<Future<T>> executeMainWorkMultiThreaded(List<Callable<T>> tasks) throws InterruptedException {
    // Tasks run one after another in list order on the caller's thread, and every returned future
    // is already complete. The first task to throw stops the rest: an unchecked exception is
    // rethrown as is, and a checked one is wrapped in RuntimeException.
    return tasks.stream().map(task -> {
      try {
        return Futures.immediateFuture(task.call());
      } catch (Exception e) {
        Throwables.throwIfUnchecked(e);
        throw new RuntimeException(e);
      }
    }).collect(Collectors.toList());
  }

  @Override
  public void close() throws Exception {

  }

  /**
   * Defaults to true, so existing non-admin rows may be referenced unless a test turns this off.
   */
  private boolean _okayToReferenceExistingNonAdminRows = true;
  private final Map<DBTable, LoaderIntegrityCheckContainer> _loaderIntegrityCheckContainers = new HashMap<DBTable, LoaderIntegrityCheckContainer>();
  private final Set<DBTable> _modifiedDBTables = new HashSet<DBTable>();

  private final Key _loadCommandID;
  private final LoadCommandType _loadCommandType;
  private Date _beginPopulateTimestamp;
  private LoaderCallback[] _postPopulateExecutors;
}
