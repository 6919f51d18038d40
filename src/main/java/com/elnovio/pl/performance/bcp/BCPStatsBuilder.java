/*
 * Collects the options for a BCPStats through chained setters and then builds it with getStats.
 * Each directory path is checked as an existing directory when it is set, so bad paths fail at
 * once with IllegalArgumentException. getStats registers a new OldObjectReplicator in
 * BCPDependencies only when an old-object directory was given, then passes all values to
 * BCPStats.load. Unset options keep the defaults of size 1, count 1, chunk 1 and product "px".
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.File;
import java.io.IOException;

/**
 * Used to initialize a BCPStats object.
 */
public class BCPStatsBuilder {

  /**
   *  Default constructor parameters
   */
  private int _dbSize = 1;
  private int _replicationCount = 1;
  private int _replicateStartingChunk = 1;
  /**
   * Product prefix used to build the stats line regex and table names.
   */
  private String _shortProductName = "px";
  private File _objectsRequiringOldObjectReplicatorDir = null;
  private File _previouslyReplicatedDir = null;
  private File _replicatingDir = null;
  private IBCPInfo _bcpInfo;
  private PerfDataSetDefBase _dataDef;

  /**
   * Factory used to create the old object replicator dep if needed.
   */
  private final PerfResourceFactory _perfResourceFactory;

  /**
   * The current directory is required and is checked here.
   */
  public BCPStatsBuilder(String replicatingSourceDir, PerfResourceFactory perfResourceFactory) {
    this._replicatingDir = makeFileFromPath(replicatingSourceDir);
    this._perfResourceFactory = perfResourceFactory;
  }

  public BCPStatsBuilder havingReplicateStartingChunk(int startingChunk) {
    // Values below 1 are rejected; chunk n shifts BCPStats starting ids by n − 1 offsets, so 1
    // means no shift.
    if (startingChunk < 1) {
      throw new IllegalArgumentException("Starting chunk must be greater than 1");
    }
    this._replicateStartingChunk = startingChunk;
    return this;
  }

  public BCPStatsBuilder havingReplicationCount(int replicationCount) {
    // Values below 1 are rejected; the count multiplies the database size in BCPStats.
    if (replicationCount < 1) {
      throw new IllegalArgumentException("Starting chunk must be greater than 1");
    }
    _replicationCount = replicationCount;
    return this;
  }

  public BCPStatsBuilder havingDatabaseSize(int size) {
    // Sizes below 1 are clamped to 1 with a warning instead of failing.
    if (size < 1) {
      PLLoggerCategory.DATAGEN.warn("BCPStats size " + size + " was less than 1; using 1.");
      size = 1;
    }
    this._dbSize = size;
    return this;
  }

  public BCPStatsBuilder asProduct(String shortProductName) {
    this._shortProductName = shortProductName;
    return this;
  }

  public BCPStatsBuilder withPreviouslyReplicated(String replicatedDir) {
    this._previouslyReplicatedDir = makeFileFromPath(replicatedDir);
    return this;
  }

  public BCPStatsBuilder withObjectsRequiringOldObjectReplicator(String referencedObjectsDir) {
    this._objectsRequiringOldObjectReplicatorDir = makeFileFromPath(referencedObjectsDir);
    return this;
  }

  /**
   * BCPStats consults this while parsing whenever a stats line's end id disagrees with its start
   * and row count.
   */
  public BCPStatsBuilder withBCPInfo(IBCPInfo bcpInfo) {
    this._bcpInfo = bcpInfo;
    return this;
  }

  /**
   * BCPStats reads this in getReplicateId and getReplicateStartingId to choose between replication
   * offset and row count.
   */
  public BCPStatsBuilder withDataDef(PerfDataSetDefBase dataDef) {
    this._dataDef = dataDef;
    return this;
  }

  public BCPStats getStats() {
    try {
        if (_objectsRequiringOldObjectReplicatorDir != null) {
            OldObjectReplicator oldObjectReplicator = _perfResourceFactory.createOldObjectReplicator();
            // Registered before loading because BCPStats fetches the replicator from
            // BCPDependencies for old-object tables.
            BCPDependencies.setOldObjectReplicator(oldObjectReplicator);
        }
        return BCPStats.load(_replicatingDir, _previouslyReplicatedDir, _objectsRequiringOldObjectReplicatorDir, _shortProductName, _bcpInfo, _dataDef, _replicateStartingChunk, _replicationCount, _dbSize);
    } catch (IOException e) {
      // An IOException is logged and the caller gets null instead of an exception.
      PLLoggerCategory.DATAGEN.error("Problem initialising BCPStats", e);
    }
    return null;
  }

  private File makeFileFromPath(String replicatingDir) {
    File newFile = new File(replicatingDir);
    if (newFile.exists() && newFile.isDirectory()) {
      return newFile;
    }
    throw new IllegalArgumentException("Valid directory needed: " + replicatingDir);
  }
}
