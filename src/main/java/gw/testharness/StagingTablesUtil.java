/*
 * Static helpers, published to Gosu, for tests that save a bundle into staging tables, check it
 * and load it. Several methods are aliases that only delegate. The main path saves the bundle
 * through StagingTablesUtilInternal and starts an integrity check and load as a batch process. It
 * then waits for that process, asserts the number of load errors and evicts the global cache.
 */
package gw.testharness;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.testharness.StagingTablesUtilInternal;

import entity.LoadError;

import gw.api.tools.ProcessID;
import gw.api.webservice.tableImport.TableImportImpl;
import gw.api.webservice.tableImport.TableImportResult;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;

import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

/**
 * A few utility methods for testing with batch work flows: saving bundles to the staging tables,
 * running integrity checks on them and loading them.
 */
@PublishInGosu
public class StagingTablesUtil {
  public static void populateStagingTable(Bundle bundle, boolean executeCallbacks) {
    saveBundleToStagingTables(bundle, executeCallbacks);
  }

  /**
   * The final false is passed in the allowExistingRefs position, so this save never allows
   * existing references.
   */
  public static void saveBundleToStagingTables(Bundle bundle, boolean executeCallbacks) {
    StagingTablesUtilInternal.saveBundleToStagingTables(bundle, executeCallbacks, false);
  }

  public static TableImportResult saveBuildersInStagingTablesAndLoad(boolean allowExistingRefs, Bundle bundle) throws Exception {
    return saveBundleToStagingTablesAndLoad(allowExistingRefs, bundle);
  }

  public static TableImportResult saveBundleToStagingTablesAndLoad(boolean allowExistingRefs, Bundle bundle) throws Exception {
    // Callbacks are always executed on this overload.
    return saveBundleToStagingTablesAndLoad(allowExistingRefs, true, bundle);
  }

  public static TableImportResult saveBundleToStagingTablesAndLoad(boolean allowExistingRefs, boolean executeCallbacks, Bundle bundle) throws Exception {
    StagingTablesUtilInternal.saveBundleToStagingTables(bundle, executeCallbacks, allowExistingRefs);
    // The expected error count is fixed at zero, so any load error fails the assertion.
    return runIntegrityChecksOnStagingTablesAndLoadExpectingErrors(allowExistingRefs, 0);
  }

  /**
   * Same as runIntegrityChecksOnStagingTables.
   */
  public static TableImportResult integrityCheck(boolean allowExistingRefs) throws Exception {
    return runIntegrityChecksOnStagingTables(allowExistingRefs);
  }

  public static TableImportResult runIntegrityChecksOnStagingTables(boolean allowExistingRefs) throws Exception {
    return new TableImportImpl().integrityCheckStagingTableContents(Boolean.FALSE, Boolean.FALSE, allowExistingRefs, null);
  }

  /**
   * Same as runIntegrityChecksOnStagingTablesAndLoadExpectingErrors.
   */
  public static TableImportResult integrityCheckLoadAndExpectErrors(Boolean allowExistingRefs, int numExpectedErrors) throws Exception {
    return runIntegrityChecksOnStagingTablesAndLoadExpectingErrors(allowExistingRefs, numExpectedErrors);
  }

  public static TableImportResult runIntegrityChecksOnStagingTablesAndLoadExpectingErrors(Boolean allowExistingRefs, int numExpectedErrors) throws Exception {
    // The error table clear, exclusion-table population and statistics update flags are all FALSE
    // here.
    return runIntegrityChecksOnStagingTablesAndLoadExpectingErrors(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, allowExistingRefs, numExpectedErrors);
  }

  public static TableImportResult runIntegrityChecksOnStagingTablesAndLoadExpectingErrors(Boolean clearErrorTable, Boolean populateExclusionTable, Boolean updateDBStatisticsWithEstimates, Boolean allowExistingRefs, int numExpectedErrors) throws Exception {
    // The check and load run as a batch process. Only its ID comes back, so the next line blocks
    // until the process has finished and its result is available.
    ProcessID pid = new TableImportImpl().integrityCheckStagingTableContentsAndLoadSourceTablesAsBatchProcess(clearErrorTable, populateExclusionTable, updateDBStatisticsWithEstimates, allowExistingRefs, null);
    TableImportResult tableImportResult = StagingTablesUtilInternal.waitForCompletion(pid);
    try {
      // On a mismatch, every LoadError row is printed with the database time, and then the same
      // assertion error is thrown again.
      Assert.assertEquals("Unexpected number of load error(s) generated during validation: ", numExpectedErrors, tableImportResult.getNumErrors());
    } catch (AssertionFailedError e) {
      // Print the recorded load errors to help diagnose the failure.
      Iterator iter = PLDependencies.getCoreFinder().baseGetAllInstances(LoadError.TYPE.get()).iterator();
      System.out.println("DB Time: " + PLDependencies.getSystemClock().getDateTime());
      System.out.println("Load Errors found during load: ");
      while (iter.hasNext()) {
        LoadError loadError = (LoadError) iter.next();
        System.out.println("Error " + loadError.getErrorID() + ": " + loadError.getErrorMessage());
      }
      throw e;
    }
    // Reached only when the count matched. Clearing the global cache means later reads in the test
    // do not come from cached copies made before the load.
    PLDependencies.getGlobalCache().evictAll();
    return tableImportResult;
  }

}
