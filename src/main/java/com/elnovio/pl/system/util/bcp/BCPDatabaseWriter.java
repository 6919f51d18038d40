/*
 * Writes BCP files for each entity type that passes a chain of filters, running one task per type
 * on a fixed thread pool. write() lists all entity types, keeps persistent types accepted by the
 * BCP info's subtype predicate and not excluded, drops temporary tables if asked and, in staging
 * mode, types not loadable or overwritten in staging, then sorts them by relative name. It reports
 * that count to a progress MBean when one is registered and submits the tasks, each receiving this
 * writer. Task errors are gathered after all tasks end and rethrown as one RuntimeException, and
 * the finally block flushes and closes the file managers either way.
 */
package com.elnovio.pl.system.util.bcp;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.performance.bcp.IBCPInfo;
import com.elnovio.pl.performance.management.jmx.DatagenMBeanUtil;
import com.elnovio.pl.performance.management.jmx.DatagenSeedGenProgressTrackerMBean;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityType;
import gw.pl.util.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BCPDatabaseWriter {
  IBCPInfo _bcpInfo;

  /**
   * The users and units main-table managers are always created; the staging pair stays null unless
   * staging is on, which write's finally block checks.
   */
  BCPFileManager _fileManagerUsers = null;
  BCPFileManager _fileManagerUnits = null;
  BCPFileManager _fileManagerStagingUsers = null;
  BCPFileManager _fileManagerStagingUnits = null;
  /**
   * Fixed at construction; when true, staging managers are created and the staging-only filter
   * runs.
   */
  final boolean _staging;
  /**
   * Appended to the base directory, so dir "out" gives "out/users" and "out/units" where the
   * separator is a slash.
   */
  public final static String USERS = File.separator + "users";
  public final static String UNITS = File.separator + "units";
  /**
   * Holds a copy of the caller's collection, so later changes to that collection do not reach it.
   */
  Set<IEntityType> _typesToGenerateToUsers;
  final List<BCPFile> _filesWritten = Collections.synchronizedList(new ArrayList<BCPFile>());

  /**
   * Defaults to non-staging mode.
   */
  public BCPDatabaseWriter(IBCPInfo bcpInfo, final String dir, String prefix, final Collection<IEntityType> userTypes) {
    this(bcpInfo, dir, prefix, userTypes, false);
  }

  public BCPDatabaseWriter(IBCPInfo bcpInfo, final String dir, String prefix,
                           final Collection<IEntityType> userTypes, final boolean staging) {
    _bcpInfo = bcpInfo;
    _staging = staging;
    // Both managers share the root-public-ID table name and prefix and differ only in directory.
    _fileManagerUsers = new BCPMainTableFileManager(bcpInfo.getTableNameForRootPublicID(), dir + USERS, prefix);
    _fileManagerUnits = new BCPMainTableFileManager(bcpInfo.getTableNameForRootPublicID(), dir + UNITS, prefix);

    if (staging) {
      _fileManagerStagingUsers = new BCPStagingTableFileManager(bcpInfo.getTableNameForRootPublicID(), dir + USERS, prefix, true);
      _fileManagerStagingUnits = new BCPStagingTableFileManager(bcpInfo.getTableNameForRootPublicID(), dir + UNITS, prefix, true);
    }
    _typesToGenerateToUsers = new HashSet<IEntityType>(userTypes);
  }

  /**
   * Logs the type list before and after filtering, then writes inside a try whose finally flushes
   * and closes the managers even when a task fails.
   */
  public void write() throws IOException {
    Set<IEntityType> entityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();

    PLLoggerCategory.DATAGEN.info("***********************************************************************");
    PLLoggerCategory.DATAGEN.info("Not yet filtered set of types to write to BCP files");
    for (IEntityType type : entityTypes) {
      PLLoggerCategory.DATAGEN.info(type.toString());
    }
    PLLoggerCategory.DATAGEN.info("***********************************************************************\n");

    List<IEntityType> typesToWriteInOrder = getTypesToWriteInOrder(entityTypes);
    
    PLLoggerCategory.DATAGEN.info("***********************************************************************");
    PLLoggerCategory.DATAGEN.info("Filtered set of types to write to BCP files");
    for (IEntityType type : typesToWriteInOrder) {
      PLLoggerCategory.DATAGEN.info(type.toString());
    }
    PLLoggerCategory.DATAGEN.info("***********************************************************************\n");
    
    // Update how many base BCP types we have to write
    try {
      String seedGenTrackerMBeanName = "com.elnovio.pl.performance.datagen:type=DatagenProgressTracker,name=SeedGen";
      DatagenSeedGenProgressTrackerMBean seedGenTrackerMBean =
              (DatagenSeedGenProgressTrackerMBean) DatagenMBeanUtil.getMBeanByName(seedGenTrackerMBeanName);
      // A missing MBean only logs a warning; writing still proceeds.
      if (seedGenTrackerMBean == null) {
        PLLoggerCategory.DATAGEN.warn("MBean '{}' isn't registered! " +
                "Skipping value update of property 'NumBaseBCPFilesTotal' on it.", seedGenTrackerMBeanName);
      }
      else {
        // The total is the filtered count, which equals the number of tasks submitted next.
        seedGenTrackerMBean.setNumBaseBCPTypesTotal(typesToWriteInOrder.size());
      }
      
      writeTypes(typesToWriteInOrder);

    } finally {
      // Flush and close the file managers
      _fileManagerUsers.flush();
      _fileManagerUnits.flush();
      // Each manager is flushed before it is closed; main-table managers close with false, staging
      // ones with true.
      _fileManagerUsers.close(false);
      _fileManagerUnits.close(false);
      // Staging managers exist only when staging was requested, hence the null checks.
      if (_fileManagerStagingUsers != null) {
        _fileManagerStagingUsers.flush();
        _fileManagerStagingUsers.close(true);
      }
      if (_fileManagerStagingUnits != null) {
        _fileManagerStagingUnits.flush();
        _fileManagerStagingUnits.close(true);
      }
    }
  }

  /**
   * Filters first, then copies into a sorted list, so tasks are submitted in a stable name order.
   */
  private List<IEntityType> getTypesToWriteInOrder(Set<IEntityType> entityTypes) {
    Collection<IEntityType> typesToWrite = getTypesToWrite(entityTypes);
    return sortByTypeAsList(typesToWrite);
  }

  /**
   * Collections2.filter returns live filtered views, so each stage wraps the previous one and the
   * predicates run lazily; the copy in sortByTypeAsList is what evaluates them.
   */
  private Collection<IEntityType> getTypesToWrite(final Collection<IEntityType> entityTypes) {
    Collection<IEntityType> typesToWrite = withoutNonPersistentTypes(entityTypes);
    typesToWrite = withoutSubtypes(typesToWrite);
    typesToWrite = withoutExcludedTypes(typesToWrite);
    typesToWrite = withoutTempTableTypes(typesToWrite);
    if (_staging) {
      typesToWrite = withoutNonLoadableOrOverwrittenInStagingTypes(typesToWrite);
    }    
    return typesToWrite;
  }

  /**
   * Keeps only types whose internal form reports persistent.
   */
  private Collection<IEntityType> withoutNonPersistentTypes(Collection<IEntityType> types) {
    return Collections2.filter(types, new Predicate<IEntityType> () {
      public boolean apply(IEntityType type) {
        return InternalMethods.asIEntityTypeInternal(type).isPersistent();
      }
    });
  }

  /**
   * Which types pass is decided entirely by the BCP info's predicate.
   */
  private Collection<IEntityType> withoutSubtypes(Collection<IEntityType> types) {
    return Collections2.filter(types, _bcpInfo.getSubTypeFilteringPredicate());
  }

  /**
   * The excluded collection is fetched once here and queried with contains each time the view is
   * iterated.
   */
  private Collection<IEntityType> withoutExcludedTypes(Collection<IEntityType> types) {
    final Collection<IEntityType> excludedTypes = _bcpInfo.getExcludedTypes();
    return Collections2.filter(types, new Predicate<IEntityType> () {
      public boolean apply(IEntityType type) {
        return !excludedTypes.contains(type);
      }
    }); 
  }

  /**
   * When temp tables are not excluded the input comes back unchanged; otherwise each type's table
   * in the current data model must not be temporary.
   */
  private Collection<IEntityType> withoutTempTableTypes(Collection<IEntityType> types) {
    if (_bcpInfo.shouldExcludeTempTables()) {
      final DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
      return Collections2.filter(types, new Predicate<IEntityType> () {
        public boolean apply(IEntityType type) {
          return !dataModel.getDBTable(type).isTemporary();
        }
      });
    } else {
      return types;
    }
  }

  /**
   * A type recorded in the max-ID store is always kept; any other is kept only if loadable and its
   * table is not overwritten in staging. A loadable type absent from the store whose table is
   * overwritten in staging is dropped.
   */
  private Collection<IEntityType> withoutNonLoadableOrOverwrittenInStagingTypes(Collection<IEntityType> types) {
    final PerfDatagenMaxIdStore idStore = PerfDatagenMaxIdStore.instance();
    return Collections2.filter(types, new Predicate<IEntityType> () {
      public boolean apply(IEntityType type) {
        if (idStore.containsType(type)) {
          return true;
        } else {
          if (!InternalMethods.asIEntityTypeInternal(type).isLoadable()) {
            return false;
          } else {
            TableMetadata table = TableMetadata.getTableMetadata(type);
            return !table.isOverwrittenInStagingTable();
          }
        }
      }
    });
  }

  /**
   * Sorts a copy with String.compareTo, which is case-sensitive: "Zone" comes before "account".
   */
  private List<IEntityType> sortByTypeAsList(Collection<IEntityType> types) {
    List<IEntityType> typesList = new ArrayList<>(types);
    Collections.sort(typesList, new Comparator<IEntityType>() {
      public int compare(final IEntityType o1, final IEntityType o2) {
        return o1.getRelativeName().compareTo(o2.getRelativeName());
      }
    });
    return typesList;
  }

  /**
   * All tasks run before errors are reported, so one failing type does not stop the others.
   */
  private void writeTypes(List<IEntityType> types) {
    List<Exception> errors = tryWritingTypes(types);
    handleWriteErrors(errors);
  }
  
  private List<Exception> tryWritingTypes(final List<IEntityType> types) {
    final ExecutorService pool = createTypeWriterThreadPool();
    List<Future<?>> futures = startWritingTypes(pool, types);

    // shutdown lets queued tasks finish but accepts no new ones; waiting on the futures then makes
    // this return only after every task has ended.
    pool.shutdown();
    return collectFilesWritten(futures);
  }

  /**
   * One thread per available processor; with 8 processors, 8 types are written at once and the
   * rest wait in the queue.
   */
  private ExecutorService createTypeWriterThreadPool() {
    return Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
  }

  /**
   * One task per type in list order; the futures keep that order.
   */
  private List<Future<?>> startWritingTypes(final ExecutorService pool, final List<IEntityType> types) {
    List<Future<?>> futures = new ArrayList<Future<?>>(types.size());
    for (IEntityType type : types) {
      Runnable runnable = getTypeWriterRunnable(type);
      futures.add(pool.submit(runnable));
    }
    return futures;
  }

  private Runnable getTypeWriterRunnable(IEntityType type) {
    return new TypeWriterRunnable(this, type);
  }

  /**
   * Waits on each future in submission order; a task's exception arrives wrapped in
   * ExecutionException, and an interrupted wait is recorded the same way instead of propagating.
   * The list is empty when every task succeeded.
   */
  private List<Exception> collectFilesWritten(final List<Future<?>> futures) {
    List<Exception> errors = new ArrayList<Exception>(futures.size());
    for (Future<?> future : futures) {
      try {
        future.get();
      } catch (InterruptedException | ExecutionException e) {
        e.printStackTrace();
        errors.add(e);
      }
    }
    return errors;
  }

  /**
   * Access method to return the generated files
   */
  protected List<BCPFile> getFilesWritten() {
      // Returns the shared list itself, so callers see later additions.
      return _filesWritten;
  }

  /**
   * Every error is logged with its stack trace, but only the first in submission order becomes the
   * thrown exception's cause.
   */
  private void handleWriteErrors(List<Exception> errors) {
    if (!errors.isEmpty()) {
      for (Exception error : errors) {
        PLLoggerCategory.DATAGEN.error(ExceptionUtil.getStackTrace(error));
      }
      // For a task failure this is an ExecutionException, whose message carries the task
      // exception's class and message.
      Exception firstError = errors.get(0);
      throw new RuntimeException("Error during database write, first was: " + firstError.getMessage(), firstError);
    }
  }
}
