package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.management.jmx.DatagenBCPReplicateProgressTrackerMBean;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.ExceptionUtil;
import gw.pl.util.StaticInt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;

import org.slf4j.LoggerFactory;

/**
 * Handles replicating the data for a single import file.
 */
@SuppressWarnings("unchecked")
class BCPFileReplicationRunnable implements Runnable {
  private final BCPReplicate _bcpReplicate;
  private final BCPReplicate.BcpFilesWriter _writer;
  private final TableFile _tableFile;
  private final int _replicationCount;
  private final int _chunkReplicationThreadPoolSize;

  /**
   * @param chunkReplicationThreadPoolSize the number of threads to use to replicate chunks of rows from the seed db
   */
  public BCPFileReplicationRunnable(BCPReplicate bcpReplicate,
                                    BCPReplicate.BcpFilesWriter writer,
                                    TableFile tableFile,
                                    int replicationCount,
                                    int chunkReplicationThreadPoolSize) {
    _writer = writer;
    _tableFile = tableFile;
    _replicationCount = replicationCount;
    _bcpReplicate = bcpReplicate;
    _chunkReplicationThreadPoolSize = chunkReplicationThreadPoolSize;
  }

  @Override
  public void run() {
    try {

      // Set up the scoped suppliers for this thread
      BCPReplicationSuppliers.FileScopeValues fileScopeValues = BCPReplicationSuppliers.beginScopeInFileThread(_replicationCount);

      try {
        // Replicate the file
        replicateFile(fileScopeValues);

        // Increment the number of file finished counters
        DatagenBCPReplicateProgressTrackerMBean replicateProgressTrackerMBean = _bcpReplicate.getBCPReplicateProgressTrackerMBean();
        // The phase tracker decides which counter is bumped, so the counters stay correct only
        // while the "BCPReplicateOnce" phase is active exactly during the replicate-once pass.
        if (replicateProgressTrackerMBean.getPhaseTrackerByName("BCPReplicateOnce").isActive()) {
          replicateProgressTrackerMBean.incrementNumReplicateOnceFilesFinished();
        } else {
          replicateProgressTrackerMBean.incrementNumReplicateNTimesFilesFinished();
        }
      } finally {
        // clear the scoped suppliers for this thread
        BCPReplicationSuppliers.endScopeInFileThread();
      }

    } catch (Throwable t) {
      PLLoggerCategory.DATAGEN.error(ExceptionUtil.getStackTrace(t));
      throw new RuntimeException("FileReplicationRunnable caught exception for file: " + _tableFile.getFileName() + " on thread: " + Thread.currentThread().getName(), t);
    }
  }

  /**
   * Handle the replication of a single import file.
   *
   * @param fileScopeValues the thread local file scope values
   */
  private void replicateFile(BCPReplicationSuppliers.FileScopeValues fileScopeValues) throws IOException {
    PLLoggerCategory.DATAGEN.info("replicateFile processing: " + _tableFile.getFileName());
    long startTime = System.currentTimeMillis();

    // Open up a content handler to stream rows from the bcp file, chunk-by-chunk
    BCPFileHandler fileHandler = BCPFileHandler.makeBCPFileHandler(_bcpReplicate._bcpDataDesc,
                                                                   _bcpReplicate._bcpStats,
                                                                   _bcpReplicate._fileContext,
                                                                   _tableFile,
                                                                   _writer);

    // Ensure that the import content handler can open the seed file, otherwise short-circuit and log a warning
    if (!fileHandler.canOpenSeed()) {
      PLLoggerCategory.DATAGEN.warn("BCP file " + _tableFile.getFileName() + " is listed in metadata but does not exist or is not a file. Suggest also checking the log for a warning that this BCP file has 0 rows");
      return;
    }

    int rowsCompletedFromSource = 0;
    String tableName = _tableFile.getTableName();

    // With no column list, nothing is streamed, and the timing line reports 0 rows.
    if (fileHandler.getColumnNamesInWrittenOrder() != null) {
      // Create the bcp table directory, if it does not already exist
      new TDirectory(TFileFactory.physical(), _bcpReplicate._fileContext._dstDir.join(tableName)).ensureExists();

      // Create a map of the column indexes to destination indexes for linguistic tokens
      List<String> columns = fileHandler.getColumnNamesInWrittenOrder();
      Map<Integer, Integer> linguisticSearchColumnMap = createLinguisticSearchColumnMap(tableName, columns);

      fileHandler.openSeed();

      try {
        // Stream the chunks from the seed database, and then attempt to replicate those via threads
        // If any errors were found replicating the chunk, then re-throw those

        while (fileHandler.hasNextChunk()) {
          List<FixedColumnsRowMap> rows = fileHandler.nextChunk();
          // The offset passed in is the count of source rows before this chunk, so each chunk
          // runnable can place its rows; it is advanced only after the chunk succeeds.
          List<Exception> errors = replicateChunk(fileHandler, fileScopeValues, rowsCompletedFromSource, linguisticSearchColumnMap, rows);

          // Runs before the offset is advanced, so errors in a chunk stop the file before any
          // later chunk is read.
          BCPReplicate.handleReplicationErrors(errors, "chunk replication");

          rowsCompletedFromSource += rows.size();
        }
      } finally {
        // Always closes the seed, including when chunk replication throws.
        fileHandler.closeSeed();
      }
    }

    printTimingStatistics(_tableFile.getFileName(), rowsCompletedFromSource, startTime);
  }

  /**
   * Create a map of the column indexes to destination indexes for linguistic tokens
   */
  private Map<Integer, Integer> createLinguisticSearchColumnMap(String tableName, List<String> columns) {

    Map<Integer, Integer> linguisticSearchColumnMap;

    // Expects a table name with at least one underscore and takes the second segment, e.g.
    // "cc_claim" gives "claim"; a name with no underscore throws ArrayIndexOutOfBoundsException.
    String entityName = tableName.split("_")[1];

    if (!BCPFiles.isStaging(_tableFile)) {
      // For each column referencing a linguistic search, get the index of the column and its linguistic search column, and store them
      // in the linguisticSearchColumnIndexes map
      linguisticSearchColumnMap = constructLinguisticSearchColumnIndexMap(entityName, columns, _bcpReplicate._bcpInfo);
    } else {
      // Staging tables get no linguistic token mapping.
      linguisticSearchColumnMap = Collections.emptyMap();
    }
    return linguisticSearchColumnMap;
  }

  /**
   * Look through the provided column names. Each of them may or may not have an entry in
   * IBCPInfo.getSpecialLinguisticSearchColumnName(). If so, then a linguistic token column for the
   * provided column exists. The resulting map will map those columns to their linguistic columns based on index
   */
   static Map<Integer, Integer> constructLinguisticSearchColumnIndexMap(String entityName, List<String> columns, IBCPInfo bcpInfo) {
    Map<Integer, Integer> resultMap = new HashMap<Integer, Integer>();

    // First construct a map of column names to their index
    Map<String, Integer> columnToIndexMap = new HashMap<String, Integer>();
    {
      int i = 0;
      for (String columnName : columns) {
        // Keys are column names, so a duplicate name keeps the index of its last occurrence.
        columnToIndexMap.put(columnName, StaticInt.get(i));
        i++;
      }
    }

    // Look through the list of column names, determine their associated linguistic search column, if any
    // and map the column's index with the column linguistic search column's index, if applicable
    for (String columnName: columns) {
      String linguisticSearchColumnName = bcpInfo.getSpecialLinguisticSearchColumnName(entityName, columnName);
      // Only null means no token column. An empty string is still looked up and gives a null
      // index.
      if (linguisticSearchColumnName != null) {
        Integer fromIndex = columnToIndexMap.get(columnName);
        Integer toIndex = columnToIndexMap.get(linguisticSearchColumnName);

        //For Debugging
        if(toIndex==null || fromIndex==null){
          LoggerFactory.getLogger(BCPReplicate.class).info("One of the toIndex or fromIndex is null where the columnName is \""+columnName+"\" and linguisticSearchColumnName is \""+linguisticSearchColumnName+"\".");
          LoggerFactory.getLogger(BCPReplicate.class).info("here is the list of all the indexes that we have in the map:");
          for(String columnName2:columnToIndexMap.keySet()){
            LoggerFactory.getLogger(BCPReplicate.class).info(columnName2+" -> "+columnToIndexMap.get(columnName2));
          }
        }

        assert fromIndex!=null;
        assert toIndex!=null;
        resultMap.put(fromIndex, toIndex);
      }
    }
    return resultMap;
  }

  private List<Exception> replicateChunk(BCPFileHandler fileHandler,
                                         BCPReplicationSuppliers.FileScopeValues fileScopeValues,
                                         int rowsCompletedFromSource,
                                         Map<Integer, Integer> linguisticSearchColumnMap,
                                         List<FixedColumnsRowMap> rows) {
    // Create a thread pool and submit every chunk replication - then pause until every replication runnable has finished
    ExecutorService pool = createChunkReplicationThreadPool();
    List<Future<?>> futures = startReplicatingChunks(pool, fileHandler, fileScopeValues, rowsCompletedFromSource, linguisticSearchColumnMap, rows);
    pool.shutdown();
    return BCPReplicate.getReplicationErrorsOnCompletion(futures);
  }

  private ExecutorService createChunkReplicationThreadPool() {
    int threadPoolSize = _chunkReplicationThreadPoolSize;
    _bcpReplicate.getBCPReplicateProgressTrackerMBean().setNumThreadsForChunkReplication(threadPoolSize);
    // newFixedThreadPool rejects a size below 1 with IllegalArgumentException.
    return Executors.newFixedThreadPool(threadPoolSize);
  }

  private List<Future<?>> startReplicatingChunks(ExecutorService pool,
                                                 BCPFileHandler fileHandler,
                                                 BCPReplicationSuppliers.FileScopeValues fileScopeValues,
                                                 int rowsCompletedFromSource,
                                                 Map<Integer, Integer> linguisticSearchColumnMap,
                                                 List<FixedColumnsRowMap> rows) {
    List<Runnable> runnables = getChunkReplicationRunnables(fileHandler, fileScopeValues, rowsCompletedFromSource, linguisticSearchColumnMap, rows);
    return BCPReplicate.submitReplicationRunnables(pool, runnables);
  }

  private List<Runnable> getChunkReplicationRunnables(BCPFileHandler fileHandler,
                                                      BCPReplicationSuppliers.FileScopeValues fileScopeValues,
                                                      int rowsCompletedFromSource,
                                                      Map<Integer, Integer> linguisticSearchColumnMap,
                                                      List<FixedColumnsRowMap> rows) {
    List<Runnable> runnables = new ArrayList<Runnable>(_replicationCount);

    // One runnable per replication index, all sharing the same rows and offset; the index i lets
    // each copy differ.
    for (int i = 0; i < _replicationCount ; i++) {
      runnables.add(new BCPChunkReplicationRunnable(fileHandler, fileScopeValues, linguisticSearchColumnMap, rows, rowsCompletedFromSource, i));
    }
    return runnables;
  }

  private void printTimingStatistics(String bcpFileName, int rowIndex, long startTime) {
    // Replicated count is source rows times the replication count, e.g. 1000 rows with count 5
    // logs 5000.
    PLLoggerCategory.DATAGEN.info(bcpFileName + ": " + rowIndex + " rows parsed, " + rowIndex * _replicationCount + " rows replicated in " + (System.currentTimeMillis() - startTime) + " milliseconds");
    BCPReplicate.printMemoryUsage();
  }
}
