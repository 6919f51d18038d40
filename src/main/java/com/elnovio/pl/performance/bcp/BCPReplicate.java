/*
 * BCPReplicate builds a replicated copy of a bcp data directory in a destination directory. The
 * constructor checks the directories and reads chunk and thread settings from system properties.
 * It takes the database size from the source path, then loads stats, the file list and data
 * descriptors. execute changes the runlevel and copies the .ctl and .lob files. It then sizes
 * chunks from free heap and runs a replicate-once phase followed by a replicate-N-times phase.
 * Each phase hands table files, largest first, to a fixed thread pool of
 * BCPFileReplicationRunnable tasks that share one BcpFilesWriter. The static chunk settings are
 * written by the constructor and execute, so execute must run after construction.
 */
package com.elnovio.pl.performance.bcp;

import com.google.common.collect.Ordering;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.performance.management.jmx.DatagenBCPReplicateProgressTrackerMBean;
import com.elnovio.pl.performance.management.jmx.DatagenMBeanUtil;
import com.elnovio.pl.performance.management.jmx.DatagenPhaseTracker;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.testharness.IBCPReplicateCallback;

import gw.api.system.server.Runlevel;
import gw.pl.util.ArgCheck;
import gw.pl.util.FileUtil;
import gw.pl.util.MemoryUsage;
import gw.pl.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

import org.apache.commons.lang.StringUtils;

public class BCPReplicate
{
  /**
   * Changed at the start of execute and restored on every exit path of execute.
   */
  private final Runleveler _runleveler = new Runleveler();
  private final int _replicationCount;
  /**
   * Source and destination paths, file factory, product name and compression method;
   * package-private, unlike the pool sizes.
   */
  final BCPFileContext _fileContext;
  final IBCPInfo _bcpInfo;
  /**
   * Info about what is contained in the existing replicatable bcp directory
   */
  final BCPStats _bcpStats;
  final BCPFiles _bcpFiles;
  final BCPDataDesc _bcpDataDesc;
  /**
   * Set at the end of the constructor, and read by initOptimalChunkSize, so both pool sizes are
   * fixed before execute sizes chunks.
   */
  private int _fileReplicationThreadPoolSize;
  private int _chunkReplicationThreadPoolSize;
  final PerfResourceFactory _perfResourceFactory;
  /**
   * Registered in the constructor before the thread-count setup, which reports into it.
   */
  private DatagenBCPReplicateProgressTrackerMBean _bcpReplicateProgressTrackerMBean;

  public DatagenBCPReplicateProgressTrackerMBean getBCPReplicateProgressTrackerMBean()
  {
    return _bcpReplicateProgressTrackerMBean;
  }

  /**
   * Steps are ordered: the MBean must exist before the pool sizes are reported, _fileContext must
   * exist before checkPathConfiguration uses its file factory, and _bcpInfo must exist before the
   * stats and loaders that take it.
   */
  public BCPReplicate( TFileFactory fileFactory, TPath bcpDirToReplicate, TPath otherBcpDir, TPath dstDir,
          DBType dbType, int replicationCount, int startingChunk, String shortProductName, boolean replicateUsers,
          String compressionMethod )
  {
    long startTime = System.currentTimeMillis();
    // Only the source path is null-checked; otherBcpDir may be null, which makes makeStats build
    // plain stats and makes checkDirectory skip it.
    ArgCheck.nonNull( bcpDirToReplicate, "bcpDirToReplicate" );
    printMemoryUsage();
    _replicationCount = replicationCount;
    _bcpReplicateProgressTrackerMBean = DatagenMBeanUtil.forceRegisterBCPReplicateProgressTrackerMBean();
    _bcpReplicateProgressTrackerMBean.setReplicationSize( _replicationCount );
    // bcp_chunk_size is read in bytes and becomes the chunk cap; a non-numeric value makes
    // Integer.parseInt throw and construction fail.
    String chunkSize = System.getProperty( "bcp_chunk_size" );
    // Test runs cap chunks at 16 MiB with a 128 KiB buffer; a property value uses a 1 MiB buffer;
    // otherwise the cap is 64 MiB. These statics are overwritten by every new instance.
    if( InitTab.isRunningTests() )
    {
      _max_chunk_size = 16 * MEGABYTE;
      CHUNK_BUFFER_SIZE = 128 * 1024;
    }
    else if( !StringUtils.isEmpty( chunkSize ) )
    {
      _max_chunk_size = Integer.parseInt( chunkSize );
      CHUNK_BUFFER_SIZE = MEGABYTE;
    }
    else
    {
      _max_chunk_size = 64 * MEGABYTE;
      CHUNK_BUFFER_SIZE = 128 * 1024;
    }
    _fileContext = new BCPFileContext( fileFactory, bcpDirToReplicate, dstDir, dbType, shortProductName, compressionMethod );
    checkPathConfiguration( otherBcpDir );
    _perfResourceFactory = PerfResourceFactory.createPerfResourceFactory( shortProductName );
    _bcpInfo = _perfResourceFactory.createBCPInfo();
    _bcpInfo.setReplicationCount( _replicationCount );
    // Example: a source path containing "/n25-staging/" gives 25, which also sizes the data set
    // definition.
    int dbSize = extractDBSizeFromBcpDir( _fileContext._srcDir.toPathString() );
    PerfDataSetDefBase dataDef = _perfResourceFactory.createDataSetDef( dbSize );
    _bcpStats = makeStats( otherBcpDir, startingChunk, replicateUsers, dbSize, dataDef );
    try
    {
      // A failed load is rethrown unchecked, so no half-built instance is returned.
      _bcpFiles = BCPFiles.loadAndRemoveExclusionsAndOnce( _fileContext._srcDir, _bcpInfo );
    }
    catch( IOException e )
    {
      throw new RuntimeException( "Couldn't set up BCPReplicate due to exception thrown by BCPFiles.loadAndRemoveExclusionsAndOnce", e );
    }
    try
    {
      _bcpDataDesc = BCPDataDesc.loadAndSetReplicationHandlers( _fileContext._srcDir, _fileContext._shortProductName, _bcpInfo, _bcpStats, _perfResourceFactory );
    }
    catch( IOException e )
    {
      throw new RuntimeException( "Couldn't set up BCPReplicate due to exception thrown by BCPDataDesc.loadAndSetReplicationHandlers", e );
    }
    BCPTypeInfoAccess.initializeTypecodeMap( _fileContext._srcDir );
    initFileReplicationThreadPoolSize();
    initChunkReplicationThreadPoolSize();
    PLLoggerCategory.DATAGEN.info( "Run bcp replicate with compressionMethod: " + _fileContext._compressionMethod + " on: " + _fileContext._srcDir + " to: " + _fileContext._dstDir + " replication count: " + _replicationCount + " starting chunk: " + startingChunk  + " with " + _fileReplicationThreadPoolSize + " file threads and " + _chunkReplicationThreadPoolSize + " chunk threads." );

    PLLoggerCategory.DATAGEN.info( "BCPReplicate constructor took " + (System.currentTimeMillis() - startTime) + " milliseconds" );
    printMemoryUsage();
  }

  private void checkPathConfiguration( TPath otherBcpDir )
  {
    checkDirectory( _fileContext._srcDir  , "source" );
    checkDirectory( _fileContext._dstDir  , "destination" );
    checkDirectory( otherBcpDir, "otherBcpDir" );
  }

  /**
   * A null dir is skipped; a TIoException from ensureExists is wrapped with the directory's role
   * and path.
   */
  private void checkDirectory( TPath dir, String dirName )
  {
    if( dir != null )
    {
      try
      {
        new TDirectory( _fileContext._fileFactory, dir ).ensureExists();
      }
      catch( TIoException e )
      {
        throw new RuntimeException( "Couldn't ensure that the " + dirName + " directory exists: " + dir.toPathString(), e );
      }
    }
  }

  /**
   * Matches a path segment such as "/n25/", "/n25-staging/" or "/n25-staging-3/"; group 1 is the
   * size and group 2 is the staging suffix. The segment must be followed by a slash.
   */
  private static final String PATTERN_FOR_BCP_DIR = "/n(\\d+)(-staging)?(-\\d+)?/";

  /**
   * Backslashes are turned into slashes first, so "C:\bcp\n10\" becomes "C:/bcp/n10/" and yields
   * 10. With no match it prints a warning and returns 1. The assertion, active only with
   * assertions enabled, requires at most one matching segment.
   */
  static int extractDBSizeFromBcpDir( String bcpDir )
  {
    bcpDir = bcpDir.replaceAll( "\\\\", "/" );
    Pattern p = Pattern.compile( PATTERN_FOR_BCP_DIR );
    Matcher m = p.matcher( bcpDir );
    int dbSize = 1;
    boolean isFound = m.find();
    if( !isFound )
    {
      System.err.println( "BCP Directory " + bcpDir + " does not match expected pattern " + PATTERN_FOR_BCP_DIR + ", using 1" );
    }
    else
    {
      dbSize = Integer.parseInt( m.group( 1 ));
    }
    boolean isFoundAgain = m.find();
    assert !isFoundAgain;
    return dbSize;
  }

  /**
   * All builds share the same base settings; the builder call differs only by whether otherBcpDir
   * is null and, if not, whether users or objects are being replicated.
   */
  private BCPStats makeStats( TPath otherBcpDir, int startingChunk, boolean replicateUsers, int dbSize, PerfDataSetDefBase dataDef )
  {
    BCPStatsBuilder statsBuilder = new BCPStatsBuilder( _fileContext._srcDir.toPathString(), _perfResourceFactory )
      .asProduct( _fileContext._shortProductName )
      .havingDatabaseSize( dbSize )
      .havingReplicateStartingChunk( startingChunk )
      .havingReplicationCount( _replicationCount )
      .withBCPInfo( _bcpInfo )
      .withDataDef( dataDef );
    if( otherBcpDir == null )
    {
      return statsBuilder.getStats();
    }
    else if( replicateUsers )
    {
      return statsBuilder.withPreviouslyReplicated( otherBcpDir.toPathString() ).getStats();
    }
    else // replicateObjects
    {
      return statsBuilder.withObjectsRequiringOldObjectReplicator( otherBcpDir.toPathString() ).getStats();
    }
  }

  /**
   * Tests use 2, the bcp_replicate_threads property overrides, otherwise one fewer than the
   * processor count. The result is floored at 2: on 2 processors 1 becomes 2, and on 8 it is 7.
   */
  private void initFileReplicationThreadPoolSize()
  {
    String numThreads = System.getProperty( "bcp_replicate_threads" );
    if( InitTab.isRunningTests() )
    {
      _fileReplicationThreadPoolSize = 2;
    }
    else if( !StringUtils.isEmpty( numThreads ))
    {
      _fileReplicationThreadPoolSize = Integer.parseInt( numThreads );
    }
    else
    {
      _fileReplicationThreadPoolSize = Runtime.getRuntime().availableProcessors() - 1;
    }
    _fileReplicationThreadPoolSize = Math.max( 2, _fileReplicationThreadPoolSize );
    _bcpReplicateProgressTrackerMBean.setNumThreadsForFileReplication( _fileReplicationThreadPoolSize );
  }

  /**
   * Tests use 1, the bcp_replicate_chunk_threads property overrides, otherwise 2; unlike the file
   * pool, no lower bound is applied.
   */
  private void initChunkReplicationThreadPoolSize()
  {
    String numThreads = System.getProperty( "bcp_replicate_chunk_threads" );
    if( InitTab.isRunningTests() )
    {
      _chunkReplicationThreadPoolSize = 1;
    }
    else if( !StringUtils.isEmpty( numThreads ))
    {
      _chunkReplicationThreadPoolSize = Integer.parseInt( numThreads );
    }
    else
    {
      _chunkReplicationThreadPoolSize = 2;
    }
  }

  public void execute()
  {
    // Raised before any work and restored if copying control files fails or in execute's finally
    // block, so the server returns to its prior runlevel.
    _runleveler.setRunlevel( Runlevel.NODAEMONS );

    PLLoggerCategory.DATAGEN.info( "BCPReplicate.execute copy control files" );
    DatagenPhaseTracker _bcpReplicateCopyControlFilesProgressTracker = _bcpReplicateProgressTrackerMBean.getPhaseTrackerByName( "CopyControlFiles" ).startTracking();
    try
    {
      copyControlFiles( _fileContext._fileFactory, _fileContext._srcDir, _fileContext._dstDir );
      _bcpReplicateCopyControlFilesProgressTracker.finishTracking();
      printMemoryUsage();
    }
    catch( RuntimeException | Error e )
    {
      _runleveler.restoreRunlevel();
      throw e;
    }
    finally
    {
      // Still active only if finishTracking was not reached, so the phase is marked as failed.
      if( _bcpReplicateCopyControlFilesProgressTracker.isActive() )
      {
        _bcpReplicateCopyControlFilesProgressTracker.finishTrackingDueToError();
      }
    }
    PLLoggerCategory.DATAGEN.info( "BCPReplicate.execute IntegerStringConversionCache.warmUp" );
    // The cache is sized from free heap; the gc call that follows frees garbage before the chunk
    // size is computed from free heap again.
    IntegerStringConversionCache.warmUp( getAvailableMemory() );
    System.gc();
    printMemoryUsage();
    // CHUNK_SIZE is static and stays 0 until this point, so it must be set before replicateAll
    // starts any runnable.
    CHUNK_SIZE = initOptimalChunkSize();
    PLLoggerCategory.DATAGEN.info( "BCPReplicate.execute begin bcp data replication with estimated chunk size: " + CHUNK_SIZE + " and available memory: " + getAvailableMemory() );
    try
    {
      replicateAll();
    }
    catch( IOException e )
    {
      // Checked failures become unchecked; the finally block still shuts down the cache and
      // restores the runlevel.
      throw new RuntimeException( e );
    }
    finally
    {
      printMemoryUsage();
      PLLoggerCategory.DATAGEN.info( "BCPReplicate.execute IntegerStringConversionCache.shutDown" );
      IntegerStringConversionCache.shutDown();
      printMemoryUsage();
      PLLoggerCategory.DATAGEN.info( "BCPReplicate.execute restoreRunlevel" );
      _runleveler.restoreRunlevel();
    }
  }

  /**
   * Walks each immediate subdirectory of srcDir, one per table, and copies its .ctl and .lob files
   * to the same-named subdirectory under dstDir. Files directly in srcDir and other files are not
   * copied here. The first TIoException aborts the walk and is rethrown unchecked.
   */
  static void copyControlFiles( TFileFactory fileFactory, TPath srcDir, TPath dstDir )
  {
    try
    {
      for( TDirectory table : fileFactory.dir( srcDir ).list().dirs() )
      {
        for( TFile srcFile : table.list().files() )
        {
          String fileName = srcFile.name();
          if( fileName.endsWith( ".ctl" ) || fileName.endsWith( ".lob" ) )
          {
            TPath dstPath = dstDir.join( table.name() ).join( fileName );
            srcFile.copyTo( new TFile( fileFactory, dstPath ) );
            PLLoggerCategory.DATAGEN.info( "Copied control file: " + srcFile.path() + " to: " + dstPath.toPathString() );
          }
        }
      }
    }
    catch( TIoException e )
    {
      throw new RuntimeException( "Couldn't copyControlFiles.", e );
    }
  }

  /**
   * Example: 8 GiB free (8589934592 bytes), 3 file threads and 2 chunk threads gives 3435973836 /
   * 9 = 381774870 bytes, which the default 64 MiB cap lowers to 67108864. The cast to int is
   * lossless because the cap is an int.
   */
  private int initOptimalChunkSize()
  {
    long chunkSize = ((getAvailableMemory() * 4) / 10) /
        ((_fileReplicationThreadPoolSize * _chunkReplicationThreadPoolSize) + 3); // 40% of available memory, shared by all chunk threads plus three extra chunks
    chunkSize = Math.min( chunkSize, _max_chunk_size );

    _bcpReplicateProgressTrackerMBean.setEstimatedChunkSize( chunkSize );
    return (int) chunkSize;
  }

  /**
   * The callback runs before any writing. One writer is shared by both phases, so bcp_files.txt
   * lists files from both. finish runs in the finally block, so the list is flushed and closed
   * even when a phase throws. If the writer cannot be opened, writer stays null and no phase runs.
   */
  private void replicateAll() throws IOException
  {
    IBCPReplicateCallback callback = _perfResourceFactory.createBCPReplicateCallback();
    callback.beforeReplicateAll();
    BcpFilesWriter writer = null;
    try
    {
      writer = new BcpFilesWriter();
      printMemoryUsage();
      PLLoggerCategory.DATAGEN.info( "BCPReplicate.execute begin replicateOnce" );
      replicateOnce( writer );
      printMemoryUsage();
      PLLoggerCategory.DATAGEN.info( "BCPReplicate.execute finished replicateOnce, begin replicateNTimes" );
      replicateNTimes( writer, _replicationCount, _chunkReplicationThreadPoolSize );
      printMemoryUsage();
      PLLoggerCategory.DATAGEN.info( "BCPReplicate.execute finished replicateNTimes" );
    }
    finally
    {
      if( writer != null )
      {
        printMemoryUsage();
        writer.finish();
      }
    }
  }

  /**
   * Runs every replicate-once table file with a replication count of 1; errors are collected until
   * all files finish and then thrown together.
   */
  public void replicateOnce( BcpFilesWriter writer )
  {
    DatagenPhaseTracker _bcpReplicateOnceProgressTracker = _bcpReplicateProgressTrackerMBean.getPhaseTrackerByName( "BCPReplicateOnce" ).startTracking();
    try
    {
      List<TableFile> tableFiles = getSortedFileNames( getReplicateOnceTableFiles() );
      _bcpReplicateProgressTrackerMBean.setNumReplicateOnceFilesTotal( tableFiles.size() );
      List<Exception> errors = replicateFiles( writer, tableFiles, 1, _chunkReplicationThreadPoolSize );
      handleReplicationErrors( errors, "bcp replicate once" );
      _bcpReplicateOnceProgressTracker.finishTracking();
    }
    finally
    {
      if( _bcpReplicateOnceProgressTracker.isActive() )
      {
        _bcpReplicateOnceProgressTracker.finishTrackingDueToError();
      }
    }
  }

  private List<TableFile> getReplicateOnceTableFiles()
  {
    // Takes every table file of the replicate-once types from _bcpInfo.
    List<TableFile> tableFiles = _bcpInfo.allTableFiles( _bcpInfo.getReplicateOnceTypes() );
    if( !_bcpFiles.isStaging() )
    {
      // For non-staging source files, drop the staging tables among the replicate-once types.
      tableFiles = removeStaging( tableFiles );
    }
    return tableFiles;
  }

  /**
   * A table is dropped when its name starts, ignoring case, with the schema table prefix plus
   * "st"; an empty input gives an empty list.
   */
  private List<TableFile> removeStaging( List<TableFile> tableFiles )
  {
    List<TableFile> truncated = new ArrayList<>();
    for( TableFile tableFile : tableFiles )
    {
      String stagingTablePrefix = SchemaConstants.getConstants().getTablePrefix() + "st";
      if( !StringUtil.startsWithIgnoreCase( tableFile.getTableName(), stagingTablePrefix ) )
      {
        truncated.add( tableFile );
      }
    }
    return truncated;
  }

  /**
   * Runs the files held in _bcpFiles with the full replication count; failure handling matches
   * replicateOnce.
   */
  private void replicateNTimes( BcpFilesWriter writer, int replicationCount, int chunkReplicationThreadPoolSize )
  {
    DatagenPhaseTracker _bcpReplicateNTimesProgressTracker = _bcpReplicateProgressTrackerMBean.getPhaseTrackerByName( "BCPReplicateNTimes" ).startTracking();
    try
    {
      List<TableFile> tableFiles = getSortedFileNames( _bcpFiles.getBcpFiles() );
      _bcpReplicateProgressTrackerMBean.setNumReplicateNTimesFilesTotal( tableFiles.size() );
      List<Exception> errors = replicateFiles( writer, tableFiles, replicationCount, chunkReplicationThreadPoolSize );
      handleReplicationErrors( errors, "bcp replicate N times" );
      _bcpReplicateNTimesProgressTracker.finishTracking();
    }
    finally
    {
      if( _bcpReplicateNTimesProgressTracker.isActive() )
      {
        _bcpReplicateNTimesProgressTracker.finishTrackingDueToError();
      }
    }
  }

  /**
   * Sorts table files by the size of their <b>src</b> file, largest first.
   * @param files a list or set of {@link TableFile} objects
   * @return a list of {@link TableFile}s sorted by source file size, descending
   */
  private List<TableFile> getSortedFileNames( Iterable<TableFile> files )
  {
    // sortedCopy returns a new list, so the input is left unsorted. The largest files are
    // submitted to the pool first.
    return Ordering.from( new PathComparator() ).sortedCopy( files );
  }

  private class PathComparator implements Comparator<TableFile>
  {
    @Override
    public int compare( TableFile o1, TableFile o2 )
    {
      TPath pathOne = _fileContext._srcDir.join( o1.getTableName() ).join( o1.getFileName() );
      TPath pathTwo = _fileContext._srcDir.join( o2.getTableName() ).join( o2.getFileName() );
      // Arguments are swapped so larger files compare as smaller, giving descending order. File
      // lengths are read from disk on every comparison.
      return Long.compare( new TFile( _fileContext._fileFactory, pathTwo ).length(), new TFile( _fileContext._fileFactory, pathOne ).length() );
    }
  }

  /**
   * A new pool is made for each phase. shutdown lets queued tasks finish but accepts no more, and
   * this method then waits on every future before returning.
   */
  private List<Exception> replicateFiles( BcpFilesWriter writer, List<TableFile> tableFiles, int replicationCount, int chunkReplicationThreadPoolSize )
  {
    ExecutorService pool = createFileReplicationThreadPool();
    List<Future<?>> futures = startReplicatingFiles( pool, writer, tableFiles, replicationCount, chunkReplicationThreadPoolSize );
    pool.shutdown();
    return getReplicationErrorsOnCompletion( futures );
  }

  private ExecutorService createFileReplicationThreadPool()
  {
    return Executors.newFixedThreadPool( _fileReplicationThreadPoolSize );
  }

  private List<Future<?>> startReplicatingFiles( ExecutorService pool, BcpFilesWriter writer, List<TableFile> tableFiles, int replicationCount, int chunkReplicationThreadPoolSize )
  {
    List<Runnable> runnables = getFileReplicationRunnables( writer, tableFiles, replicationCount, chunkReplicationThreadPoolSize );
    return submitReplicationRunnables( pool, runnables );
  }

  private List<Runnable> getFileReplicationRunnables( BcpFilesWriter writer, List<TableFile> tableFiles, int replicationCount, int chunkReplicationThreadPoolSize )
  {
    // Each task gets this instance, the shared writer and the same counts; one task per table
    // file.
    return tableFiles.stream().map( tableFile -> new BCPFileReplicationRunnable( this, writer, tableFile, replicationCount, chunkReplicationThreadPoolSize ) ).collect( Collectors.toList() );
  }

  static List<Future<?>> submitReplicationRunnables( ExecutorService pool, List<Runnable> runnables )
  {
    return runnables.stream().map( pool::submit ).collect( Collectors.toList() );
  }

  /**
   * Waits on the futures in submission order. A failed task does not cancel the others, and each
   * exception, including an interrupt, is recorded while waiting continues.
   */
  static List<Exception> getReplicationErrorsOnCompletion( List<Future<?>> futures )
  {
    List<Exception> errors = new ArrayList<>();
    for( Future<?> future : futures )
    {
      try
      {
        future.get();
      }
      catch( InterruptedException | ExecutionException e )
      {
        errors.add( e );
      }
    }
    return errors;
  }

  /**
   * An empty list returns quietly; otherwise every stack trace is printed and the first error
   * becomes the cause of the thrown exception.
   */
  static void handleReplicationErrors( List<Exception> errors, String operation )
  {
    if( errors.size() > 0 )
    {
      errors.forEach( Throwable::printStackTrace );
      Exception firstError = errors.iterator().next();
      throw new RuntimeException( errors.size() + " Exceptions(s) during " + operation + ", first was: " + firstError, firstError );
    }
  }

  /**
   * Maximum heap minus the heap in use: with max 8 GiB, total 6 GiB and free 2 GiB, 4 GiB is in
   * use and 4 GiB is available.
   */
  private static long getAvailableMemory()
  {
    return Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
  }

  static void printMemoryUsage()
  {
    MemoryUsage.printMemoryUsage( PLLoggerCategory.DATAGEN );
  }

  /**
   * Buffer size for chunk I/O, set by the constructor to 128 KiB or 1 MiB.
   */
  static int CHUNK_BUFFER_SIZE;

  /**
   * "/n10-staging/" gives true and "/n10-3/" gives false. With no match, m.group throws
   * IllegalStateException when assertions are disabled.
   */
  static boolean isStaging( String bcpDir )
  {
    bcpDir = bcpDir.replaceAll( "\\\\", "/" );
    Pattern p = Pattern.compile( PATTERN_FOR_BCP_DIR );
    Matcher m = p.matcher( bcpDir );
    boolean isFound = m.find();
    assert isFound;
    boolean isStaging = m.group( 2 ) != null;
    boolean isFoundAgain = m.find();
    assert !isFoundAgain;
    return isStaging;
  }

  /**
   * Creates bcp_files.txt in the destination directory and appends one line per entry, made of the
   * table name, the platform separator and the file name, ending with "\n".
   */
  class BcpFilesWriter
  {
    private Writer writer;

    private BcpFilesWriter()
      throws FileNotFoundException
    {
      // Opened in the constructor with a 32 KiB buffer, so entries may not reach disk until
      // finish.
      writer = new BufferedWriter( FileUtil.getFileWriter( new File( _fileContext._dstDir.toPathString(), "bcp_files.txt" ) ), 32768 );
    }

    void addFileEntry( String tableName, String filename )
    {
      try
      {
        // Each entry is written in one write call; a failure is printed and rethrown unchecked,
        // which fails the calling task.
        writer.write( tableName + File.separator + filename + "\n" );
      }
      catch( IOException e )
      {
        e.printStackTrace();
        throw new RuntimeException( "Couldn't write file name to bcp_files due to: " + e.getMessage(), e );
      }
    }

    /**
     * Flushes before closing, so buffered entries are written; any IOException propagates to
     * replicateAll.
     */
    private void finish() throws IOException
    {
      writer.flush();
      writer.close();
    }
  }

  /**
   * Upper bound in bytes for CHUNK_SIZE, set by the constructor.
   */
  private static int _max_chunk_size;
  /**
   * Bytes per chunk, computed in execute from free heap and thread counts.
   */
  static int CHUNK_SIZE;
  /**
   * 1048576 bytes.
   */
  private static final int MEGABYTE = 1024 * 1024;
}
