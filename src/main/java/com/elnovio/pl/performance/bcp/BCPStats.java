/*
 * Reads bcp_stats.txt files and turns them into per-table maps of original starting id, row count
 * and replication offset, then uses those maps to give each original row id a new id for a given
 * replication. The static load parses the old-object directory first, then the already replicated
 * one, then the current one, so for a table listed in several files the last file parsed sets its
 * counts. Each parse also puts the table into one of three name sets, and getReplicateId uses
 * those sets to choose between offset numbering, delegation to the OldObjectReplicator from
 * BCPDependencies, or keeping the id unchanged. Starting ids are computed lazily from the MaxKey
 * rows read during construction and cached, as are row counts queried from the database.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.SimpleIntHandler;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.MaxKey;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.pl.util.FileUtil;
import gw.pl.util.StaticInt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * See: IBCPStats
 *
 * Holds the row counts, starting ids and replication offsets read from the bcp_stats.txt files of the
 * directory currently being replicated, an already replicated directory and a directory replicated into
 * old objects.
 */
class BCPStats implements IBCPStats {

  public static final int REPLICATION_BASE = 1;
  private static final String BCP_STATS_FILE_NAME = "bcp_stats.txt";

  /**
   * Initializes a BCPStats object from the bcp stats files of the given directories.
   *
   * @param bcpDirCurrentlyBeingReplicated required
   * @param bcpDirAlreadyReplicated optional
   * @param bcpDirReplicatingIntoOldObjects optional
   */
  public static BCPStats load(File bcpDirCurrentlyBeingReplicated, File bcpDirAlreadyReplicated, File bcpDirReplicatingIntoOldObjects,
                              String shortProductName, IBCPInfo bcpInfo,
                              PerfDataSetDefBase dataDef, int replicateStartingChunk, int replicationCount, int dbSize) throws IOException {
    // Only the current directory is required; the other two may be null and are then skipped.
    if (bcpDirCurrentlyBeingReplicated == null) {
      throw new IllegalArgumentException("Expected at least one bcp dir");
    }

    // The constructor already reads every MaxKey row from the database before any stats file is
    // parsed.
    BCPStats stats = new BCPStats(shortProductName, replicateStartingChunk, replicationCount, dbSize);
    if (bcpDirReplicatingIntoOldObjects != null) {
      // Parse order matters: row counts, starting ids and offsets are overwritten by later files,
      // so the current directory, parsed last, wins for shared tables; each load call also
      // replaces the stored bcpInfo and dataDef.
      stats.load(new BufferedReader(FileUtil.getFileReader(new File(bcpDirReplicatingIntoOldObjects, BCP_STATS_FILE_NAME))), false, false, bcpInfo, dataDef);
    }

    if (bcpDirAlreadyReplicated != null) {
      stats.load(new BufferedReader(FileUtil.getFileReader(new File(bcpDirAlreadyReplicated, BCP_STATS_FILE_NAME))), false, true, bcpInfo, dataDef);
    }

    stats.load(new BufferedReader(FileUtil.getFileReader(new File(bcpDirCurrentlyBeingReplicated, BCP_STATS_FILE_NAME))), true, false, bcpInfo, dataDef);
    return stats;
  }

  /**
   * Parses a bcp stats file, copying the seed row counts into the given map and returning the first original starting id.
   */
  static long parseFile(BufferedReader reader, String shortProductName, Map<String, Long> map, IBCPInfo bcpInfo, PerfDataSetDefBase dataDef) throws IOException {
    // A throwaway instance with chunk 0, replication count 0 and size 1000 still queries MaxKey in
    // its constructor; the value returned comes from HashMap iteration order, so it is any table's
    // starting id, not necessarily the first line's.
    BCPStats stats = new BCPStats(shortProductName, 0, 0, 1000);
    stats.load(reader, true, false, bcpInfo, dataDef);
    map.putAll(stats._shortTableNameToSeedRowCount);
    Collection<Long> collection = stats._shortTableNameToOriginalStartingId.values();
    return collection.isEmpty() ? 0 : collection.iterator().next();
  }

  private static String generateLineParsingRegex(String shortProductName) {
    // Groups: 1 optional "x", 2 optional "st", 3 the table name, 4 row count, 5 starting id, 6 end
    // id after the dash, 7 replication offset; for product "px", "bcp_px_PolicyChange.txt 757
    // 12008 - 12764 12760" gives 757, 12008, 12764 and 12760.
    return "^bcp_" + shortProductName.toLowerCase()+"(x)?(st)?_(\\w+)\\.txt\\s+(\\d+)\\s+(\\d+)\\s+-\\s+(\\d+)\\s+(\\d+)$";
  }

  /**
   * Keyed by lower-cased MaxKey entity table name and filled once in the constructor; a missing
   * entry reads as 0 through getMaxKey.
   */
  private Map<String, Long> _shortTableNameToMaxKey = new HashMap<String, Long>();
  private Map<String, Long> _shortTableNameToOriginalStartingId = new HashMap<String, Long>();
  /**
   * Concurrent maps because these two caches are filled lazily from lookup methods rather than
   * during parsing.
   */
  private Map<String, Integer> _shortTableNameToPrePopulatedRowCount = new ConcurrentHashMap<String, Integer>();
  private Map<String, Long> _shortTableNameToReplicateStartingId = new ConcurrentHashMap<String, Long>();
  /**
   * Final maps written only by parsing; later files replace earlier values for the same table.
   */
  private final Map<String, Long> _shortTableNameToSeedRowCount = new HashMap<String, Long>();
  private final Map<String, Long> _shortTableNameToReplicationOffset = new HashMap<String, Long>();

  private PerfDataSetDefBase _dataSetDef;
  private IBCPInfo _bcpInfo;
  private Set<String> _shortTableNamesInCurrentReplication = new HashSet<String>();
  private Set<String> _shortTableNamesInReplicationToOldObjects = new HashSet<String>();
  private Set<String> _shortTableNamesAlreadyReplicated = new HashSet<String>();
  private String _shortProductNameInLowerCase;
  /**
   * Original size times replication count; in this class it only decides whether getReplicateId
   * logs its trace line.
   */
  private final int _newDBSize;
  private final int _originalDBSize;
  /**
   * -1 means not yet looked up; getStartingIdForOldObjects replaces it on first use.
   */
  private AtomicLong _startingIdForOldObjects = new AtomicLong(-1);
  private final int _replicateStartingChunk;
  private final int _replicationCount;

  BCPStats(String shortProductName, int replicateStartingChunk, int replicationCount, int dbSize) {
    _shortProductNameInLowerCase = shortProductName.toLowerCase();
    _replicateStartingChunk = replicateStartingChunk;
    _replicationCount = replicationCount;
    _originalDBSize = dbSize;
    _newDBSize = _originalDBSize * _replicationCount;
    initializeMaxKeys();
  }

  /**
   * Every reader except the last is marked already replicated and the last one current, so with
   * three readers indexes 0 and 1 are already replicated and 2 is current; none goes to the
   * old-object set.
   */
  BCPStats(BufferedReader[] bcpStatsReaders, String shortProductName, int replicateStartingChunk, int replicationCount, int dbSize, PerfDataSetDefBase dataSetDef, IBCPInfo bcpInfo) throws IOException {

    this(shortProductName, replicateStartingChunk, replicationCount, dbSize);
    for (int i = 0; i < bcpStatsReaders.length; i++) {
      BufferedReader bcpStatsReader = bcpStatsReaders[i];
      load(bcpStatsReader, i + 1 == bcpStatsReaders.length, i + 1 < bcpStatsReaders.length, bcpInfo, dataSetDef);
    }
  }

  /**
   * Calculate the replicate id for the given arguments.
   *
   * @param lowerCaseTableName the short table name in lower case
   * @param originalId the id from the bcp file we are replicating
   * @param replicateIndex which replication are we on, must be 1 or greater.
   * @return the replicate id
   */
  @Override
  public long getReplicateId(String lowerCaseTableName, long originalId, long replicateIndex) {
    return getReplicateId(lowerCaseTableName, originalId, replicateIndex, false /*isRealId*/);
  }

  @Override
  public long getReplicateId(String lowerCaseTableName, long originalId, long replicateIndex, boolean isRealId) {
    return getReplicateId(lowerCaseTableName, originalId, replicateIndex, isRealId, null);
  }

  /**
   * Calculate the replicate id for the given arguments.
   *
   * @param lowerCaseTableName the short table name in lower case
   * @param originalId the id from the bcp file we are replicating
   * @param replicateIndex which replication are we on, must be 1 or greater.
   * @param isRealId whether the originalId is a real id or a derived id
   * @param rowValues The key-value pairs for the row we are going to replicate
   * @return the replicate id
   */
  @Override
  public long getReplicateId(String lowerCaseTableName, long originalId, long replicateIndex, boolean isRealId, Map<String, String> rowValues) {

    // Gets its result in one of three ways chosen by which name sets hold the table; already
    // replicated or current membership is checked first, so it wins over old-object membership.
    if (replicateIndex < 1) {
      throw new IllegalArgumentException("replicateIndex must be 1 or greater");
    }

    boolean isAlreadyReplicated = isAlreadyReplicated(lowerCaseTableName);
    boolean isInCurrentReplication = isCurrentlyReplicating(lowerCaseTableName);
    boolean isReplicatingIntoOldObjects = isReplicatingToOldObjects(lowerCaseTableName);

    Long replicationOffset = _shortTableNameToReplicationOffset.get(lowerCaseTableName);
    long replicationOffsetPrimitive = (replicationOffset != null) ? replicationOffset : 0;

    Long rowCountInteger = getRowCount(lowerCaseTableName);
    long rowCount = (rowCountInteger != null) ? rowCountInteger : 0;
    // The offset is the stats file's last column when the data set definition asks for it,
    // otherwise the seed row count; a missing value counts as 0.
    long offset = _dataSetDef.shouldUseReplicationOffset() ? replicationOffsetPrimitive : rowCount;

    if (isAlreadyReplicated || isInCurrentReplication) {

      // Example with row count mode: original 12100, original start 12008, replicate start 20000,
      // offset 757, replicateIndex 3 gives index 92, increment 757 × 2 = 1514 and result 21606.
      long index = originalId - getOriginalStartingId(lowerCaseTableName);
      long replicateStartingId = getReplicateStartingId(lowerCaseTableName);
      long replicationIncrement = offset * (replicateIndex - 1);
      long retVal = replicateStartingId + replicationIncrement + index;

      // Tracing is limited to new database sizes of at most 200.
      if (_newDBSize <= 200) {
        PLLoggerCategory.DATAGEN.trace("lowerCaseTableName: {} index: {} replicateStartingId: {} replicationIncrement: {} retVal: {} offset: {}",
            lowerCaseTableName, index, replicateStartingId, replicationIncrement, retVal, offset);
      }

      return retVal;
    } else if (isReplicatingIntoOldObjects) {
      OldObjectReplicator replicator = BCPDependencies.getOldObjectReplicator();
      // Tables only in the old-object set delegate to the registered replicator, passing the same
      // offset and the row values.
      return replicator.getReplicateId(lowerCaseTableName, originalId, replicateIndex, isRealId, offset, rowValues);
    } else {
      // Tables in no set keep their original id.
      return originalId;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Long getRowCount(String lowerTableName) {
    return _shortTableNameToSeedRowCount.get(lowerTableName);
  }

  @Override
  public long getUniqueNumberForRowIndex(String tableNameLowerCase, long rowIndex, long replicateIndex) {

    // Unlike getReplicateId, this always steps by the row count, never by the replication offset.
    boolean inCurrentReplication = isCurrentlyReplicating(tableNameLowerCase);
    boolean inOtherReplication = isAlreadyReplicated(tableNameLowerCase);

    if (!inCurrentReplication && !inOtherReplication) {
      throw new IllegalArgumentException("Table " + tableNameLowerCase + " is not being replicated: therefore  we cannot give it a unique number");
    } else if (replicateIndex < 1) {
      throw new IllegalArgumentException("replicateIndex must be 1 or greater");
    }

    Long rowCount = getRowCount(tableNameLowerCase);
    if (rowCount == null) {
      // With no row count stored, the 1-based rowIndex comes back unchanged.
      return rowIndex;
    }

    // we start counting rows at 1, but want the smallest id to be 0, so subtract 1 from the rowIndex
    rowIndex -= 1;
    if (rowIndex < 0 && rowIndex >= rowCount) {
      throw new IllegalArgumentException("rowIndex (" + rowIndex + ") must be between 0 and rowCount (" + rowCount + ")");
    }
    // Example: rowCount 757, replicate start 20000, replicateIndex 2, rowIndex 1 becomes 0, giving
    // 20000 + 757 + 0 = 20757.
    return getReplicateStartingId(tableNameLowerCase) + (rowCount * (replicateIndex - 1)) + rowIndex;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getReplicateStartingId(IEntityType entity) {
    return getReplicateStartingId(TableMetadata.getTableName(entity).toLowerCase());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getOriginalStartingId(String lowerShortTableName) {
    // The table must have appeared in a parsed stats file; otherwise unboxing the missing value
    // throws NullPointerException.
    return _shortTableNameToOriginalStartingId.get(lowerShortTableName);
  }

  @Override
  public int getReplicationCount() {
      return _replicationCount;
  }

  @Override
  public int getNewDBSize() {
      return _newDBSize;
  }

  @Override
  public int getOriginalDBSize() {
      return _originalDBSize;
  }

  @Override
  public PerfDataSetDefBase getDataSetDef() {
      return _dataSetDef;
  }

  @Override
  public int getPrePopulatedRowCount(String lowerTableName) {
    // The first call per table runs a count query and caches the result; later calls reuse the
    // cached value, and an empty result counts as 0.
    Integer cachedPprc = _shortTableNameToPrePopulatedRowCount.get(lowerTableName);
    int pprc = 0;
    if (cachedPprc == null) {
      SimpleIntHandler simpleIntHandler = new SimpleIntHandler();
      // Staging tables are counted by publicid, other tables by id.
      String countSQL = "select count(" + (isStagingTable(lowerTableName) ? "publicid" : "id") + ") from ";
      DatabaseDependencies.getDatabaseAccessor().read(simpleIntHandler, countSQL + lowerTableName);
      List<Integer> list = simpleIntHandler.getResults();
      if (!list.isEmpty()) {
        pprc = list.get(0);
      }
      _shortTableNameToPrePopulatedRowCount.put(lowerTableName, StaticInt.get(pprc));
    } else {
      pprc = cachedPprc;
    }
    return pprc;
  }

  @Override
  public boolean isStagingTable(String lowerTableName) {
    // For product "px" this matches names beginning with "pxst_".
    return lowerTableName.startsWith(_shortProductNameInLowerCase + "st_");
  }

  /**
   * The base is cached under the requested name, but the chunk shift is added again on every call
   * and is not part of the cached value.
   */
  public long getReplicateStartingId(String lowerTableName) {
    Long cachedReplicateStartingId = _shortTableNameToReplicateStartingId.get(lowerTableName);
    final long replicateStartingId;
    String statsTableName = resolveStatsTableName(lowerTableName);
    if (cachedReplicateStartingId == null) {

      // Since we have multiple sets of input files, and each set of files can have a slightly different table
      // naming convention (eg some have a prefix and some don't), we simply check with and without a prefix
      String other;
      if (lowerTableName.startsWith(_shortProductNameInLowerCase)) {
        // Strips the prefix, e.g. "px_policychange" becomes "policychange"; the other branch turns
        // "policychange" into "px_policychange".
        other = lowerTableName.split("_")[1];
      } else {
        other = _shortProductNameInLowerCase + "_" + lowerTableName;
      }

      boolean hasAlreadyReplicated = isAlreadyReplicated(lowerTableName) || isAlreadyReplicated(other);
      boolean isCurrentlyReplicating = isCurrentlyReplicating(lowerTableName) || isCurrentlyReplicating(other);
      boolean replicatingToOldObjects = isReplicatingToOldObjects(lowerTableName) || isReplicatingToOldObjects(other);

      if (hasAlreadyReplicated || isCurrentlyReplicating) {
        long maxKey = getMaxKey(lowerTableName);
        PLLoggerCategory.DATAGEN.info("Found max key of " + maxKey + " for table " + lowerTableName);
        long originalStartingId = getOriginalStartingId(statsTableName);
        // Keeps new ids above the highest key already in the database and never below the file's
        // original start; example: max key 19999 and start 12008 give 20000.
        replicateStartingId = Math.max(maxKey + 1, originalStartingId);
        PLLoggerCategory.DATAGEN.info("Calculated original starting ID of " + replicateStartingId + " for table " + lowerTableName);
      } else if (replicatingToOldObjects) {
        replicateStartingId = getStartingIdForOldObjects();
        // Old-object starting ids are neither cached here nor shifted by chunk.
        return replicateStartingId; // return val "as-is"
      } else {
        throw new IllegalArgumentException("Cannot call getReplicateStartingId() on table " + lowerTableName + " that is not being replicated");
      }

      _shortTableNameToReplicateStartingId.put(lowerTableName, replicateStartingId);
    } else {
      replicateStartingId = cachedReplicateStartingId;
    }

    long offset = _dataSetDef.shouldUseReplicationOffset() ?
      _shortTableNameToReplicationOffset.get(statsTableName) :
      getRowCount(statsTableName);
    // Example: base 20000, offset 757, chunk 3 gives 20000 + 757 × 2 = 21514; chunk 1 leaves the
    // base unchanged.
    return replicateStartingId + (offset * (_replicateStartingChunk - 1));
  }

  /**
   * Finds the key under which the stats were stored: first the name as given, then the other
   * prefix form, else the input name.
   */
  private String resolveStatsTableName(String lowerTableName) {
    if (_shortTableNameToOriginalStartingId.containsKey(lowerTableName)) {
      return lowerTableName;
    }
    String other = lowerTableName.startsWith(_shortProductNameInLowerCase) ?
      lowerTableName.split("_")[1] :
      _shortProductNameInLowerCase + "_" + lowerTableName;
    return _shortTableNameToOriginalStartingId.containsKey(other) ? other : lowerTableName;
  }

  private long getStartingIdForOldObjects() {
    if (_startingIdForOldObjects.get() < 0) {
      _startingIdForOldObjects.set(findStartingIdForOldObjects());
    }
    return _startingIdForOldObjects.get();
  }

  /**
   * Sets the data set definition and BCP info before parsing, since parsing consults the info for
   * end-id mismatches.
   */
  void load(BufferedReader bcpStatsReader, boolean isCurrentlyReplicating, boolean hasAlreadyReplicated, IBCPInfo bcpInfo, PerfDataSetDefBase dataSetDef) throws IOException {
      _dataSetDef = dataSetDef;
      _bcpInfo = bcpInfo;
      parseFile(bcpStatsReader, isCurrentlyReplicating, hasAlreadyReplicated);
  }


  /**
   * Parse the lines of a bcp stats file, recording starting ids, row counts and replication offsets per table.
   */
  void parseFile(BufferedReader bcpStatsReader, boolean isCurrentlyReplicating, boolean isAlreadyReplicated) throws IOException {
    // Lines that don't match the regex are ignored; the reader is closed in finally even when
    // parsing throws.
    try {
      String lineParsingRegex = generateLineParsingRegex(_shortProductNameInLowerCase);
      Pattern pattern = Pattern.compile(lineParsingRegex);
      boolean haveSeenStagingFile = false;
      String line;
      while ((line = bcpStatsReader.readLine()) != null) {
        Matcher matcher = pattern.matcher(line);
        if (matcher.matches()) { // eg:  bcp_px_PolicyChange.txt              757       12008  -        12764       12760
          if (!haveSeenStagingFile && line.contains("_" + _shortProductNameInLowerCase + "st_")) {
            haveSeenStagingFile = true;
          }
          String tableName = matcher.group(3).toLowerCase();
          if (matcher.matches()) {
            tableName = _shortProductNameInLowerCase;
            if (matcher.group(1) != null) {
              tableName += "x";
            }
            if (matcher.group(2) != null) {
              tableName += "st";
            }
            // Rebuilds the name from the product prefix and the x and st markers, e.g.
            // "bcp_pxst_Foo.txt" becomes "pxst_foo".
            tableName += "_" + matcher.group(3);
          }
          String lowerTableName = tableName.toLowerCase();
          String rowCount = matcher.group(4);
          String generatedStartingIdForThisEntity = matcher.group(5);
          String endIdForThisEntity = matcher.group(6);

          long originalStartingId = Long.parseLong(generatedStartingIdForThisEntity);
          _shortTableNameToOriginalStartingId.put(lowerTableName, originalStartingId);
          boolean useEndId = false;
          long iRowCount = Long.parseLong(rowCount);
          long iEndIdForThisEntity = Long.parseLong(endIdForThisEntity);
          // Example: start 100, count 8, end 109 fails the check, since 100 + 7 is 107; only
          // tables whose info allows deletes pass, and their stored count then becomes 1 + 109 −
          // 100 = 10.
          if ((originalStartingId + iRowCount - 1) != iEndIdForThisEntity) {
            if (!_bcpInfo.allowDeletesOnTableByShortName(lowerTableName)) {
              throw new IllegalStateException("StartingId plus row count does not equal ending id (" + lowerTableName + ", " + originalStartingId + " + " + (iRowCount - 1) + " != " + iEndIdForThisEntity + ")");
            }
            // tables allowing deletes may be sparse, so we use the end id so that the numbering can be
            // contiguous between replications
            useEndId = true;
          }
          Long oldRowCount = _shortTableNameToSeedRowCount.get(lowerTableName);
          if (oldRowCount != null) {
            // A table seen in an earlier file is reported and overwritten.
            System.out.println("Overriding table's row count (" + tableName + ", " + oldRowCount + "->" + iRowCount + ")");
          }
          _shortTableNameToSeedRowCount.put(lowerTableName, iRowCount);
          if (isCurrentlyReplicating) {
            _shortTableNamesInCurrentReplication.add(lowerTableName);
          }

          if (isAlreadyReplicated) {
            _shortTableNamesAlreadyReplicated.add(lowerTableName);
          }

          // A table goes into the old-object set only when the file is neither current nor already
          // replicated; a table listed in several files can sit in more than one set.
          if (!isCurrentlyReplicating  && !isAlreadyReplicated) {
            _shortTableNamesInReplicationToOldObjects.add(lowerTableName);
          }
          if (useEndId) {
            // Applied after the plain count is stored, so it replaces that count for
            // delete-allowing tables.
            _shortTableNameToSeedRowCount.put(lowerTableName, 1 + iEndIdForThisEntity - originalStartingId);
          }

          String seedCount = matcher.group(7);
          // The last column becomes the replication offset used when the data set definition asks
          // for it.
          _shortTableNameToReplicationOffset.put(lowerTableName, Long.parseLong(seedCount));
        }
      }
    } finally {
      bcpStatsReader.close();
    }
  }

  private long findStartingIdForOldObjects() {
    OldObjectReplicator oldObjectReplicator = BCPDependencies.getOldObjectReplicator();
    return oldObjectReplicator.findStartingIdForOldObjects();
  }

  /**
   * Per instance; field initializers run before the constructor body, so it is set before
   * initializeMaxKeys uses it.
   */
  private AtomicBoolean _initOnce = new AtomicBoolean(false);

  private void initializeMaxKeys() {
    if (!_initOnce.getAndSet(true)) {
      System.out.println("Load table names and max keys.");
      QueryImpl query = new QueryImpl(MaxKey.TYPE.get());
      IQueryBeanResult queryProcessor = query.getProcessor();
      for (Iterator iterator = queryProcessor.iterator(); iterator.hasNext();) {
        final MaxKey maxkey = (MaxKey)iterator.next();
        _shortTableNameToMaxKey.put(maxkey.getEntityTableName().toLowerCase(), maxkey.getMaxKey());
      }
    }
  }

  private long getMaxKey(String lowerTableName) {
    Long maxKey = _shortTableNameToMaxKey.get(lowerTableName);
    // A table with no MaxKey row counts as 0, so its starting id becomes the larger of 1 and the
    // original start.
    return maxKey == null ? 0 : maxKey;
  }

  private boolean isCurrentlyReplicating(String lowerTableName) {
    return _shortTableNamesInCurrentReplication.contains(lowerTableName);
  }

  private boolean isReplicatingToOldObjects(String lowerTableName) {
    return _shortTableNamesInReplicationToOldObjects.contains(lowerTableName);
  }

  private boolean isAlreadyReplicated(String lowerTableName) {
    return _shortTableNamesAlreadyReplicated.contains(lowerTableName);
  }

}
