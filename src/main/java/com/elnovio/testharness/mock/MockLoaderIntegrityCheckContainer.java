/*
 * Holds per-table loader state for tests: source and staging row counts, a first and last new ID,
 * integrity checks, and one stored object. Tests or the owning context set these values. Block
 * counts are not tracked separately. The block getters return the row counts cast to int, and
 * setNumBlocksInStagingTable writes the staging row count.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.IDRange;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import java.util.ArrayList;
import java.util.List;

public class MockLoaderIntegrityCheckContainer implements LoaderIntegrityCheckContainer {
  public MockLoaderIntegrityCheckContainer(LoaderIntegrityCheckContainerContext lvcc, DBStagingTable stagingTable) {
    _lvcc = lvcc;
    _stagingTable = stagingTable;
  }

  public List<LoaderSQLIntegrityCheck> getLoaderIntegrityChecks() {
    lazyBuildIntegrityChecks();
    return _integrityChecks;
  }

  /**
   * The build call's result is ignored, and the list grows only through addLoaderIntegrityCheck.
   * If nothing is added, every later call runs the build again.
   */
  private void lazyBuildIntegrityChecks() {
    if (_integrityChecks.isEmpty()) {
      _stagingTable.getLoaderSupport().buildIntegrityChecks(_lvcc);
    }
  }

  public long getNumRowsInSourceTable() {
    return _numRowsInSourceTable;
  }

  public void setNumRowsInSourceTable(long numRowsInSourceTable) {
    _numRowsInSourceTable = numRowsInSourceTable;
  }

  public long getNumRowsInStagingTable() {
    return _numRowsInStagingTable;
  }

  public void setNumRowsInStagingTable(long numRowsInStagingTable) {
    _numRowsInStagingTable = numRowsInStagingTable;
  }

  public void setNumBlocksInStagingTable(int numBlocksInStagingTable) {
    // Writes the staging row count, which getNumBlocksInStagingTable then reads back.
    _numRowsInStagingTable = numBlocksInStagingTable;
  }

  public void increaseNumRowsInStagingTable(long additionalRowsInStagingTable) {
    // Adds to the existing count: for example, 3 rows plus 4 gives 7.
    _numRowsInStagingTable += additionalRowsInStagingTable;
  }

  public long getFirstNewID() {
    return _firstNewID;
  }

  public void setFirstNewID(long firstNewID) {
    _firstNewID = firstNewID;
  }

  public long getLastNewID() {
    return _lastNewID;
  }

  public void setLastNewID(long lastNewID) {
    _lastNewID = lastNewID;
  }

  public IDRange getNewIDRange() {
    // Builds a new IDRange on each call from the current fields. Both fields are 0 until they are
    // set.
    return new IDRange(_firstNewID, _lastNewID);
  }

  public LoaderIntegrityCheckContainerContext getLoaderIntegrityCheckContainerContext() {
    return _lvcc;
  }

  public DBStagingTable getStagingTable() {
    return _stagingTable;
  }

  public int getNumBlocksInSourceTable() {
    // The cast keeps only the low 32 bits, so counts above Integer.MAX_VALUE come out wrong.
    return (int)_numRowsInSourceTable;
  }

  public int getNumBlocksInStagingTable() {
    return (int)_numRowsInStagingTable;
  }

  public List getLoaderIntegrityCheckContainerIndexes() {
    // Nothing in this class adds to this list, so it stays empty.
    return _lvcis;
  }

  public void addLoaderIntegrityCheck(LoaderSQLIntegrityCheck integrityCheck) {
    _integrityChecks.add(integrityCheck);
  }

  public void storeObject(Object object) {
    // Holds a single object, so each store replaces the previous one.
    _applicationStoredObject = object;
  }

  public Object getStoredObject() {
    return _applicationStoredObject;
  }

  private List<LoaderSQLIntegrityCheck> _integrityChecks = new ArrayList<>();
  private LoaderIntegrityCheckContainerContext _lvcc;
  private DBStagingTable _stagingTable;
  private long _numRowsInSourceTable;
  private long _numRowsInStagingTable;
  private long _firstNewID;
  private long _lastNewID;
  private List _lvcis = new ArrayList();
  private Object _applicationStoredObject;
}
