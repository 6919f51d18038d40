/*
 * Entity bundle for multi-threaded data generation. Each commit gets a process-wide sequence
 * number, raises the retry limit, and in fast mode skips validation, pre-update rules and bean
 * change events. Each commit is logged with the owning thread id. After certain commit numbers, a
 * successful commit also refreshes database statistics on Oracle. A second commit variant repeats
 * the commit until a given bean is no longer new.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsStatus;
import com.elnovio.pl.system.database.support.OracleSupport;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.KeyableBean;

import gw.pl.util.ExceptionUtil;

public class PerfEntityBundleImpl extends EntityBundleImpl {

  /**
   * Lock shared by all instances, so commitCount hands out distinct numbers across threads,
   * starting at 0.
   */
  private static final Object singleThreadAccessArea = new Object();
  private static int commitCount = 0;
  private static final int MAX_RETRIES = 100000;

  private final int _threadId;
  private final boolean _fastCommit;

  /**
   * @param threadId   is just an id value for the current thread, but used only for diagnostic purposes
   * @param fastCommit - if true, will disable validation and events
   */
  public PerfEntityBundleImpl(int threadId, boolean fastCommit) {
    _threadId = threadId;
    _fastCommit = fastCommit;
  }

  public void commit() {
    int uniqueCommitId;
    synchronized (singleThreadAccessArea) {
      uniqueCommitId = commitCount++;
    }
    CommitOptions commitOptions = getCommitOptions();
    // Raises the commit's own retry limit to the same 100000 used by the commit-until-permanent
    // loop.
    commitOptions.setMaxRetryCount(MAX_RETRIES);

    if (_fastCommit) {
      // Validation, pre-update rules and bean change events are all switched off together only in
      // fast mode. Otherwise the inherited options are left unchanged.
      commitOptions.setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
      commitOptions.setIgnorePreUpdateRules(true);
      commitOptions.setIgnoreBeanChangeEvents(true);
    }

    // Counts are taken before the commit, so they describe what the commit is about to write.
    String commitSizeMsg = "Commit#: " + uniqueCommitId + " will modify " + getModifiedBeans().size() + " beans out of " + getBeansInBundle().size() + " beans.";

    if (_fastCommit) {
      commitSizeMsg += "  (In Fast Commit Mode)";
    }

    log(commitSizeMsg);

    try {
      super.commit();
    } catch (RuntimeException exception) {
      log("Commit#: " + uniqueCommitId + " commit threw RuntimeException with message: " + exception.getMessage());
      log(ExceptionUtil.getStackTrace(exception));
      throw (exception);
    } catch (Throwable t) {
      log("Commit#: " + uniqueCommitId + "commit threw Throwable with message: " + t.getMessage());
      log(ExceptionUtil.getStackTrace(t));
      throw new RuntimeException(t);
    }

    log("Commit#: " + uniqueCommitId + " finished.");

    // Statistics are considered only after a commit that did not throw.
    maybeDumpDBStatistics(uniqueCommitId);
  }

  public void commit(KeyableBean beanToCheckForPermanence) {
    commit();
    int retries = 0;
    // Re-commits while the bean is still new, up to 100000 extra commits: the post-increment lets
    // retries reach 100000, and the log shows tries 1 through 100000.
    while (beanToCheckForPermanence.isNew() && (retries++ < MAX_RETRIES)) {
      log("retry commit for bean: " + beanToCheckForPermanence + " try: " + retries);
      commit();
    }
    // If the bean is still new after the retries, the error is logged and thrown as a
    // RuntimeException.
    if (beanToCheckForPermanence.isNew()) {
      String errorMessage = "Commit failed to make required KeyableBean non-new (bean:  " + beanToCheckForPermanence +
          " id: " + beanToCheckForPermanence.getID();
      log(errorMessage);
      throw new RuntimeException(errorMessage);
    }
  }

  /**
   * Shared by all instances. It is the exponent of the next commit number that triggers a
   * statistics refresh.
   */
  private static int _order = 3;

  private void maybeDumpDBStatistics(int commitId) {

    // no statistics dump when running tests
    if (InitTab.isRunningTests()) {
      return;
    }

    Database db = DatabaseDependencies.getDatabase();

    // With the order starting at 3, the trigger commit numbers are 4^3 = 64, then 256, then 1024,
    // each four times the last. A commit number that is passed without an exact match does not
    // trigger a refresh.
    int unitsRequiredForNextStatsReset = (int) Math.pow(4.0, _order);

    if (commitId == unitsRequiredForNextStatsReset) {
      log("Starting statistics dump for level " + unitsRequiredForNextStatsReset);
      _order++;
      long startTime = System.currentTimeMillis();
      // Only Oracle refreshes statistics. Other databases still advance the order and log the
      // elapsed time.
      if (!(db.getDBSupport() instanceof OracleSupport)) {
        log("Skipping stats dump for non oracle");
      } else {
        DBStatisticsStatus status = new DBStatisticsStatus();
        log("Calling updateDatabaseStatistics");
        DatabaseDependencies.getDatabase().getDBStatisticsSupport().updateDatabaseStatistics(false, status, true, false, false);
      }
      long endTime = System.currentTimeMillis();
      log("Finished statistics dump in " + (endTime - startTime) + " ms.");
    }
  }

  public void log(String message) {
    PLLoggerCategory.DATAGEN.info("GenThread: " + _threadId + " " + message);
  }

}
