/*
 * Test fixture that drives the loader's integrity-check phase for a HandCodedValidationsTest. A
 * bundle's entities are copied into the staging tables in one transaction, and the integrity
 * checks run in a second transaction with a real loader context. Every LoadError in the database
 * is then read back and checked against an expected row count, staging table name, error type, or
 * the SQL checks whose description matches. beforeMethod must run before each test, because it
 * empties the staging and error tables that those reads depend on. Mock contexts serve only for
 * clearing tables and for listing the checks a test expects.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.QueryProcessorUtil;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.loader.DataModelLoaderSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.BundleTransaction;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.testharness.datagen.TestEntityPopulator;
import com.elnovio.testharness.datagen.TestPublicIDGenerator;
import com.elnovio.testharness.mock.MockLoaderIntegrityCheckContainerContext;

import entity.KeyableBean;
import entity.LoadCommand;
import entity.LoadError;
import entity.LoadErrorRow;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import typekey.LoadCommandType;
import typekey.LoadErrorType;

public class HandCodedValidationsTestFixture {
  /**
   * Static, so all fixture instances share whatever the latest beforeClass call assigned.
   */
  public static TestPublicIDGenerator PUBLIC_ID_GENERATOR;
  public static TestEntityPopulator _populator;
  /**
   * Supplies the logger, the default entity type behind getDBTable, and the integrity checks that
   * errors are compared against.
   */
  private final HandCodedValidationsTest _test;

  public HandCodedValidationsTestFixture(HandCodedValidationsTest test) {
    _test = test;
  }

  protected HandCodedValidationsTest getTest() {
    return _test;
  }

  public void beforeClass() throws Exception {
    PUBLIC_ID_GENERATOR = new TestPublicIDGenerator();
    _populator = new TestEntityPopulator();
  }

  public void beforeMethod() throws Exception {
    _test.getLogger().info("HandCodedValidationsTestFixture begin");
    // Clear the staging tables; forcing nonzero row counts makes the clear code run
    // even when the staging tables hold no rows
    executeInTx(new ActiveUserTransaction() {

      public void run() throws Exception {
        final MockLoaderIntegrityCheckContainerContext mockContext = getMockContextForClearingStagingTables();
        _test.getLogger().info("HandCodedValidationsTestFixture mock");
        mockContext.forceNonzeroRowCountsForAllStagingTables();
        _test.getLogger().info("HandCodedValidationsTestFixture forced");
        getDataModel().getDataModelLoaderSupport().clearStagingTables(mockContext);
      }
    });
    _test.getLogger().info("HandCodedValidationsTestFixture cleared");
    // Error tables are cleared in a separate transaction, with a fresh mock context and load
    // command.
    executeInTx(new ActiveUserTransaction() {

      public void run() throws Exception {
        final MockLoaderIntegrityCheckContainerContext mockContext = getMockContextForClearingStagingTables();
        getDataModel().getDataModelLoaderSupport().clearErrorTables(mockContext);
      }
    });
    _test.getLogger().info("HandCodedValidationsTestFixture end");

    // re-set the service token to one for the system user
    ServiceToken token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(PLDependencies.getUserFinder().findSystemUser());
    PLDependencies.getCommonDependencies().setServiceToken(token);
  }

  /**
   * Each call is its own transaction, so staging population and the integrity check below never
   * share one.
   */
  private void executeInTx(final Transaction transaction) throws Exception {
    DatabaseTransactionUtil.executeInTx(transaction);
  }

  public LoadCommand createLoadHistoryForIntegrityCheck() {
    return createLoadCommand(LoadCommandType.TC_INTEGRITYCHECKED);
  }

  public DataModelLoaderSupport getDMLoaderSupport() {
    return getDataModel().getDataModelLoaderSupport();
  }

  public DataModel getDataModel() {
    return DatabaseDependencies.getDatabase().getDataModel();
  }

  /**
   * Builds a new bundle for each call and stamps the start time from the system clock and the
   * current user as caller. Nothing is committed here: getRealContextForIntegrityCheck commits the
   * bundle, while the mock contexts only hold the command in memory.
   */
  public LoadCommand createLoadCommand(final LoadCommandType type) {
    final Bundle bundle = new EntityBundleImpl();
    final LoadCommand loadCommand = new LoadCommand(bundle);

    final Date startTime = PLDependencies.getSystemClock().getDateTime();
    final Key userID = PLDependencies.getCommonDependencies().getCurrentUserID();

    loadCommand.setStartTime(startTime);
    loadCommand.setCommandType(type);
    InternalMethods.asLoadCommandInternal(loadCommand).setCallingUserID(userID);
    return loadCommand;
  }

  public List integrityCheck(final boolean allowReferencesToExistingNonAdminRows) throws Exception {
    // A one-element array lets the anonymous transaction hand its result out, since it can only
    // capture final locals.
    final List[] loadErrors = new List[1];
    executeInTx(new ActiveUserTransaction() {

      public void run() throws Exception {
        // try-with-resources closes the loader context before the transaction ends, even if the
        // check throws.
        try (final LoaderIntegrityCheckContainerContext lvcc = getRealContextForIntegrityCheck(allowReferencesToExistingNonAdminRows)) {
          getDMLoaderSupport().integrityCheckPhase(lvcc);
          // Reads every LoadError in the database, not just this run's, so the error tables must
          // already be empty.
          loadErrors[0] = getAllLoadErrors();
        }
      }
    });
    return loadErrors[0];
  }

  public DBTable getDBTable() {
    return DatabaseDependencies.getDatabase().getDataModel().getDBTable(_test.getDefaultType());

  }

  public DBStagingTable getStagingTable() {
    return getDBTable().getStagingTable();
  }

  private void populateStagingTablesFromBundle(final Bundle bundle) throws Exception {
    executeInTx(new ActiveUserTransaction() {

      public void run() throws Exception {
        // Passes false for the flag that LoaderCallbackTestFixture forwards as executeCallbacks.
        getDMLoaderSupport().populateStagingTablesFromBundle(bundle, false);
      }
    });
  }

  /**
   * The String overloads match errors by integrity-check description, and the LoadErrorType
   * overloads by error type. The AllowingReferences variants pass true so that staged rows may
   * reference existing non-admin rows. The single-error forms expect exactly one error row.
   */
  public void loadAndCheckForErrorAllowingReferencesToExistingNonAdminObjects(final Bundle bundle, final String lvDesc) throws Exception {
    loadAndCheckForError(bundle, lvDesc, true);
  }

  public void loadAndCheckForError(final Bundle bundle, final String lvDesc) throws Exception {
    loadAndCheckForError(bundle, lvDesc, false);
  }

  public void loadAndCheckForErrorAllowingReferencesToExistingNonAdminObjects(final Bundle bundle, final LoadErrorType type) throws Exception {
    loadAndCheckForErrors(bundle, type, true);
  }

  public void loadAndCheckForError(final Bundle bundle, final LoadErrorType type) throws Exception {
    loadAndCheckForErrors(bundle, type, false);
  }

  public void loadAndCheckForErrors(Bundle bundle, final String lvDesc, final int numExpected) throws Exception {
    loadAndCheckForErrors(bundle, lvDesc, numExpected, false);
  }

  public void loadAndCheckForErrorsAllowingReferencesToExistingNonAdminObjects(final Bundle bundle, final String lvDesc, final int numExpected) throws Exception {
    loadAndCheckForErrors(bundle, lvDesc, numExpected, true);
  }

  public void loadAndCheckForNoErrorsAllowingReferencesToExistingNonAdminObjects(Bundle bundle) throws Exception {
    loadAndCheckForNoErrors(bundle, true);
  }

  /**
   * Passes if any load error's message contains the description as a substring and its first error
   * row points to the bean's staging row; otherwise the test fails.
   */
  public void verifyErrorHasCorrectRowNumber(KeyableBean bean, String description) {
    List loadErrors = getAllLoadErrors();
    for (Object rawLoadError : loadErrors) {
      LoadError loadError = (LoadError) rawLoadError;
      if (loadError.getErrorMessage().indexOf(description) >= 0 && rowNumberMatches(loadError, bean)) {
        return; // success
      }
    }
    Assert.fail("Could not find a load error corresponding to " + bean.getPublicID() + " with error message: " + description);
  }

  /**
   * Only the first LoadErrorRow is examined. The staging table comes from the bean's own type, not
   * the test's default type. For row number 7 the query is "SELECT PublicID FROM <staging> WHERE
   * RowNumber = 7", and exactly one result must carry the bean's PublicID.
   */
  private boolean rowNumberMatches(LoadError loadError, KeyableBean bean) {
    final LoadErrorRow loadErrorRow = (LoadErrorRow) loadError.getLoadErrorRows().getFirstResult();
    if (loadErrorRow != null) {
      Long rowNumber = loadErrorRow.getRowNumber();
      DBStagingTable stagingTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(bean.getIntrinsicType()).getStagingTable();
      String sql = "SELECT PublicID FROM " + stagingTable.getName() + " WHERE RowNumber = " + rowNumber;
      List results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, sql);
      if (results.size() == 1 && bean.getPublicID().equals(((Object[]) results.get(0))[0])) {
        return true;
      }
    }
    return false;
  }

  public void loadAndCheckForNoErrors(Bundle bundle) throws Exception {
    loadAndCheckForNoErrors(bundle, false);
  }

  /**
   * Counts error rows, not LoadError records, so one LoadError with two rows fails an expectation
   * of 1. The failure message lists each LoadError's query and message.
   */
  private void verifyLoadErrors(List loadErrors, List loadErrorRows, int numExpected) throws Exception {
    if (loadErrorRows.size() != numExpected) {
      final StringBuffer sb = new StringBuffer();
      sb.append("Expected ").append(numExpected).append(" errors, but found ").append(loadErrorRows.size()).append("\n LoadErrorRows: ");
      for (int ctr = 0; ctr < loadErrors.size(); ctr++) {
        final LoadError loadError = (LoadError) loadErrors.get(ctr);
        sb.append("#").append(ctr).append(": query: ").append(loadError.getQuery()).append(" error message: ").append(loadError.getErrorMessage()).append("\n");
      }
      Assert.fail(sb.toString());
    }
  }

  private void loadAndCheckForError(Bundle bundle, final String lvDesc, final boolean allowReferencesToExistingNonAdminObjects) throws Exception {
    loadAndCheckForErrors(bundle, lvDesc, 1, allowReferencesToExistingNonAdminObjects);
  }

  /**
   * Only the first LoadError is verified. The candidate checks come from a mock context built with
   * the same allow-references flag as the real run, then filtered by exact description.
   */
  private void loadAndCheckForErrors(Bundle bundle, final String lvDesc, final int numExpected, final boolean allowReferencesToExistingNonAdminObjects) throws Exception {
    List loadErrors = loadAndReturnErrors(bundle, numExpected, allowReferencesToExistingNonAdminObjects);

    final MockLoaderIntegrityCheckContainerContext lvcc = getMockContextForIntegirytCheckOfStagingTables(allowReferencesToExistingNonAdminObjects);
    List<LoaderSQLIntegrityCheck> integrityChecks = getIntegrityChecksByDescription(_test.getIntegrityChecks(lvcc), lvDesc);
    _test.getLogger().info("Got " + integrityChecks.size() + " integrity checks with description '" + lvDesc + "'");
    verifyLoadError((LoadError) loadErrors.get(0), getStagingTable(), integrityChecks);
    _test.getLogger().info("Verified load errors");
  }

  private void loadAndCheckForErrors(Bundle bundle, final LoadErrorType type, final boolean allowReferencesToExistingNonAdminObjects) throws Exception {
    // The count check inside loadAndReturnErrors has already required exactly one error row before
    // this first error is read.
    LoadError loadError = (LoadError) loadAndReturnErrors(bundle, 1, allowReferencesToExistingNonAdminObjects).get(0);
    _test.getLogger().info("Ensuring load error has type: " + type);
    Assert.assertEquals(getStagingTable().getName(), loadError.getTableName());
    Assert.assertEquals(type, loadError.getLoadErrorType());
    _test.getLogger().info("Verified load errors");
  }

  /**
   * The order matters: staging is populated and committed in its own transaction before the
   * check's transaction starts, and the row count is asserted before any caller inspects
   * individual errors.
   */
  private List loadAndReturnErrors(final Bundle bundle, final int numExpected, final boolean allowReferencesToExistingNonAdminObjects) throws Exception {
    _test.getLogger().info("Starting loadAndCheckForErrors.");
    populateStagingTablesFromBundle(bundle);
    _test.getLogger().info("Finished populating staging tables.");
    List loadErrors = integrityCheck(allowReferencesToExistingNonAdminObjects);
    List loadErrorRows = getLoadErrorRows(loadErrors);
    _test.getLogger().info("Integrity check returned " + loadErrors.size() + " errors and " + loadErrorRows.size() + " error rows.");
    verifyLoadErrors(loadErrors, loadErrorRows, numExpected);
    return loadErrors;
  }

  private void loadAndCheckForNoErrors(Bundle bundle, final boolean allowReferencesToExistingNonAdminObjects) throws Exception {
    populateStagingTablesFromBundle(bundle);
    List loadErrors = integrityCheck(allowReferencesToExistingNonAdminObjects);
    List loadErrorRows = getLoadErrorRows(loadErrors);
    verifyLoadErrors(loadErrors, loadErrorRows, 0);
  }

  /**
   * Flattens every LoadError's row query into a single list; an error with no rows adds nothing.
   */
  private List getLoadErrorRows(List loadErrors) {
    final List<LoadErrorRow> loadErrorRows = new ArrayList<LoadErrorRow>();
    for (Object rawLoadError : loadErrors) {
      LoadError loadError = (LoadError) rawLoadError;
      IQueryBeanResult loadErrorRowResult = loadError.getLoadErrorRows();
      for (Object rawRow : loadErrorRowResult) {
        LoadErrorRow loadErrorRow = (LoadErrorRow) rawRow;
        loadErrorRows.add(loadErrorRow);
      }
    }
    return loadErrorRows;
  }

  /**
   * Uses a TC_STAGINGCLEARED command with an end time set. Each call gets a new bundle, so the two
   * clearing transactions share no command.
   */
  private MockLoaderIntegrityCheckContainerContext getMockContextForClearingStagingTables() {
    final LoadCommand loadCommand = createLoadCommand(LoadCommandType.TC_STAGINGCLEARED);
    setEndTime(loadCommand);
    return new MockLoaderIntegrityCheckContainerContext(getDataModel(), loadCommand);
  }

  private MockLoaderIntegrityCheckContainerContext getMockContextForIntegirytCheckOfStagingTables(final boolean allowReferencesToExistingNonAdminObjects) {
    LoadCommand lh = createLoadCommand(LoadCommandType.TC_INTEGRITYCHECKED);
    setEndTime(lh);
    MockLoaderIntegrityCheckContainerContext mlvcc = new MockLoaderIntegrityCheckContainerContext(getDataModel(), lh);
    // Mirrors the real run's flag so that the test's getIntegrityChecks sees the same option.
    mlvcc.setOkayToReferenceExistingNonAdminRows(allowReferencesToExistingNonAdminObjects);
    return mlvcc;
  }

  private void setEndTime(LoadCommand loadCommand) {
    loadCommand.setEndTime(PLDependencies.getSystemClock().getDateTime());
  }

  private LoaderIntegrityCheckContainerContext getRealContextForIntegrityCheck(final boolean allowReferencesToExistingNonAdminRows) {
    final LoadCommand loadCommand = createLoadCommand(LoadCommandType.TC_INTEGRITYCHECKED);
    try {
      // Commits the load command's bundle through a BundleTransaction before the loader context is
      // created from it. The checked TransactionException is rethrown unchecked because this
      // method declares none.
      ServerDependencies.getTransactionManager().executeInJoinedThread(new BundleTransaction((EntityBundleImpl) loadCommand.getBundle()), ProfilerTag.FOR_TESTS_ONLY);
    }
    catch (TransactionException e) {
      throw new RuntimeException(e);

    }

    return getDMLoaderSupport().createLoaderContext(loadCommand, false, allowReferencesToExistingNonAdminRows, null);

  }

  private List<LoadError> getAllLoadErrors() {
    // No filter is applied, so every LoadError row in the database is returned.
    IQueryBeanResult<LoadError> result = Queries.createQuery(LoadError.TYPE.get()).select();
    return QueryProcessorUtil.getResultsAsList(result);
  }

  /**
   * The table name must match first. Each check the loop reaches must have a wrapped description
   * equal to the error message, checked before its type and query; the first check whose type and
   * wrapped query both match ends the loop. If none match, assertNotNull fails.
   */
  private void verifyLoadError(LoadError loadError, DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> integrityChecks) {
    Assert.assertEquals(stagingTable.getName(), loadError.getTableName());
    LoaderSQLIntegrityCheck matchingIntegrityCheck = null;

    for (LoaderSQLIntegrityCheck integrityCheck : integrityChecks) {
      String expectedQuery = integrityCheck.getWrappedQuery();
      String expectedDescription = integrityCheck.getWrappedDescription();
      LoadErrorType expectedLoadErrorType = integrityCheck.getLoadErrorType();
      Assert.assertEquals(expectedDescription, loadError.getErrorMessage());
      if (expectedLoadErrorType.equals(loadError.getLoadErrorType()) && expectedQuery.equals(loadError.getQuery())) {
        matchingIntegrityCheck = integrityCheck;
        break;
      }
    }
    Assert.assertNotNull(matchingIntegrityCheck);
  }

  /**
   * Compares the unwrapped description by exact equality and keeps list order; an empty result
   * fails the test.
   */
  private List<LoaderSQLIntegrityCheck> getIntegrityChecksByDescription(List<LoaderSQLIntegrityCheck> integrityChecks, String description) {
    final List<LoaderSQLIntegrityCheck> results = new ArrayList<LoaderSQLIntegrityCheck>();
    for (Object rawIntegrityCheck : integrityChecks) {
      LoaderSQLIntegrityCheck integrityCheck = (LoaderSQLIntegrityCheck) rawIntegrityCheck;
      if (integrityCheck.getDescription().equals(description)) {
        results.add(integrityCheck);
      }
    }
    Assert.assertTrue("Didn't find the check with description:" + description, results.size() > 0);
    return results;
  }
}
