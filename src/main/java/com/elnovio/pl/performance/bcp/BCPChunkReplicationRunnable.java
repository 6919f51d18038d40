/*
 * Replicates one chunk of source rows into a chunk output, meant to run on a worker thread. run
 * opens a scope for this chunk's thread from the file-scope values and replication number, and
 * closes it in a finally block. Inside that scope, replicateChunk opens the file handler's chunk
 * output for this replication and runs through the rows. For each row, the row scope is cleared,
 * each column's handler produces a new value, linguistic search target columns are refilled from
 * their source columns, and the row is written. Any failure is logged and rethrown as a
 * RuntimeException.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BCPChunkReplicationRunnable implements Runnable {
  private final BCPFileHandler _fileHandler;
  private BCPReplicationSuppliers.FileScopeValues _fileScopeValues;
  /**
   * Maps a source column index to a target column index, both positions in the written-order value
   * list for a row.
   */
  private final Map<Integer, Integer> _linguisticSearchColumnMap;
  private final List<FixedColumnsRowMap> _rows;
  /**
   * Number of source rows handled before this chunk, so row indexes continue across chunks.
   */
  private final int _rowsCompletedFromSource;
  /**
   * Zero-based replication number; handlers receive it plus one.
   */
  private final int _replication;

  public BCPChunkReplicationRunnable(BCPFileHandler fileHandler,
                                     BCPReplicationSuppliers.FileScopeValues fileScopeValues,
                                     Map<Integer, Integer> linguisticSearchColumnMap,
                                     List<FixedColumnsRowMap> rows,
                                     int rowsCompletedFromSource,
                                     int replication) {
    this._fileHandler = fileHandler;
    this._fileScopeValues = fileScopeValues;
    this._linguisticSearchColumnMap = linguisticSearchColumnMap;
    this._rows = rows;
    this._rowsCompletedFromSource = rowsCompletedFromSource;
    this._replication = replication;
  }

  @Override
  public void run() {
    try {
      // The scope must be open before any handler runs, because the handlers are called inside
      // replicateChunk.
      BCPReplicationSuppliers.beginScopeInChunkThread(_fileScopeValues, _replication);
      try {
        replicateChunk();
      } finally {
        // Done in finally so the thread is never left in this chunk's scope, even when replication
        // throws.
        BCPReplicationSuppliers.endScopeInChunkThread();
      }
    } catch (Throwable t) {
      PLLoggerCategory.DATAGEN.error(ExceptionUtil.getStackTrace(t));
      // Wrapping lets the checked IOException leave run, and adds the table and thread names to
      // the message.
      throw new RuntimeException("ChunkReplicationRunnable caught exception for file: " + _fileHandler._tableName + " on thread: " + Thread.currentThread().getName(), t);
    }
  }

  private void replicateChunk() throws IOException {
    // Each replication number gets its own chunk output from the file handler.
    BCPChunkOutput chunkOutput = _fileHandler.createChunkOutput(_replication);
    chunkOutput.open();
    try {
      replicateEachRow(chunkOutput);
    } catch (Throwable t) {
      t.printStackTrace();
      PLLoggerCategory.DATAGEN.error("Error trying to replicate chunk:\n" + ExceptionUtil.getCompleteStackTrace(t));
      throw new RuntimeException("Caught throwable while replicating chunk:\n" + t.getMessage(), t);
    } finally {
      // Closed in finally so the output is released on both success and failure.
      chunkOutput.close();
    }
  }

  private void replicateEachRow(BCPChunkOutput output) throws IOException {
    // One list is reused for every row and cleared after each write.
    List<Object> replicatedValues = new ArrayList<Object>();
    // Row indexes are 1-based and continue from earlier chunks: with 1000 rows already done, the
    // first row here gets 1001.
    int rowInSourceFile = _rowsCompletedFromSource;
    for (FixedColumnsRowMap row : _rows) {
      rowInSourceFile++;
      replicateRow(output, rowInSourceFile, row, replicatedValues);
      replicatedValues.clear();
    }
  }

  private void replicateRow(BCPChunkOutput output, int rowInSourceFile, FixedColumnsRowMap row, List<Object> replicatedValues) throws IOException {
    // Clears row-level scope before each row, so values set while replicating the previous row are
    // not seen here.
    BCPReplicationSuppliers.clearRowScope();
    doRowReplication(row, rowInSourceFile, replicatedValues);
    // Runs only after every column is filled, because it reads and overwrites positions by index.
    fixLinguisticSearchColumnsForReplicatedRow(_linguisticSearchColumnMap, replicatedValues);
    output.writeRow(replicatedValues);
  }

  //Loop over the file's column replication handlers and replicate each column into replicatedValues.
  private void doRowReplication(FixedColumnsRowMap row, int rowIndex, List<Object> replicatedValues) {
    List<String> columnNames = _fileHandler.getColumnNamesInWrittenOrder();
    List<ReplicationHandler> replicationHandlers = _fileHandler.getColumnReplicationHandlersInWrittenOrder();
    List<ColumnType> columnTypes = _fileHandler.getColumnTypesInWrittenOrder();
    // The name, handler and type lists are parallel and indexed in written order; the loop is
    // bounded by the type list's size.
    for (int i = 0; i < columnTypes.size(); i++) {
      String columnName = columnNames.get(i);
      ColumnType columnType = columnTypes.get(i);
      ReplicationHandler replicationHandler = replicationHandlers.get(i);
      // Blob columns are read as objects through getObject; every other column is read as a string
      // through get.
      if (columnType instanceof ColumnTypeBlob) {
        // _replication + 1 makes the first replication number 1.
        Object replicatedValue = replicationHandler.replicate(row.getObject(columnName),
                columnNames.get(i),
                rowIndex,
                _replication + 1,
                row);
        replicatedValues.add(replicatedValue);
      } else {
        String replicatedValue = replicationHandler.replicate(row.get(columnName),
                columnNames.get(i),
                rowIndex,
                _replication + 1,
                row);
        replicatedValues.add(replicatedValue);
      }
    }
  }

  /**
   * For each from-to entry, the target is set to the lowercased source value, or to an empty
   * string when the source is null; with {2 -> 5} and "Smith" at index 2, index 5 becomes "smith".
   * The cast requires the source column to hold a String.
   */
  static void fixLinguisticSearchColumnsForReplicatedRow(Map<Integer, Integer> linguisticSearchColumnMap,
                                                         List<Object> replicatedValues) {
    for (Integer fromIndex : linguisticSearchColumnMap.keySet()) {
      Integer toIndex = linguisticSearchColumnMap.get(fromIndex);
      String replicatedValue = (String) replicatedValues.get(fromIndex);
      if (replicatedValue == null) {
        replicatedValues.set(toIndex, "");
      } else {
        replicatedValues.set(toIndex, replicatedValue.toLowerCase());
      }
    }
  }

}
