/*
 * Brings up a database and a subset of server components around a test suite, then tears them down
 * again. setupDependencies initializes Gosu and a long sequence of singleton implementations
 * through their init methods. setupData sets the reset-database system property, starts selected
 * components and installs an authenticated service token for the system user if none is set.
 * teardownDependencies optionally checks database consistency, runs the parent teardown and stops
 * the components. The remaining helpers load beans, run blocks in transactions, on another thread
 * or as another user, and save or restore the database through shadow tables.
 */
package com.elnovio.testharness;

import com.elnovio.pl.domain.activity.impl.ActivityPatternFinderBaseImpl;
import com.elnovio.pl.domain.assignment.impl.AssignableQueueFinderImpl;
import com.elnovio.pl.domain.community.impl.GroupFinderImpl;
import com.elnovio.pl.domain.community.impl.OrganizationFinderImpl;
import com.elnovio.pl.domain.community.impl.UserFinderImpl;
import com.elnovio.pl.domain.contact.impl.ContactConfigurationImpl;
import com.elnovio.pl.domain.currency.ExchangeRatesCacheImpl;
import com.elnovio.pl.domain.geodata.zone.config.ZoneConfigurationImpl;
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculatorImpl;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.validation.ValidatableBeanSorterDefaultImpl;
import com.elnovio.pl.system.cache2.GlobalCacheImpl;
import com.elnovio.pl.system.calendar.impl.BusinessCalendarImpl;
import com.elnovio.pl.system.database.DBClock;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ProductionDatabaseDependencySet;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.datamodel.DBTestUtil;
import com.elnovio.pl.system.database.datamodel.DataModelTestHarnessSupport;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadataFactoryImpl;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.dependency.CommonDependenciesImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfigurationImpl;
import com.elnovio.pl.system.locale.LanguagesImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.parameter.impl.ParameterFinderImpl;
import com.elnovio.pl.system.query.CoreFinderImpl;
import com.elnovio.pl.system.security.PermissionCacheImpl;
import com.elnovio.pl.system.security.impl.RoleFinderImpl;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.service.context.ServiceTokenManagerImpl;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.ScopedUserTransaction;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SessionLockManagerFactory;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.pl.system.transaction.TransactionManagerImpl;
import com.elnovio.pl.system.validation.ValidationManagerImpl;
import com.elnovio.pl.system.velocity.VelocitySupportImpl;
import com.elnovio.pl.system.workflow.impl.WorkflowStatsManagerImpl;
import com.elnovio.testharness.datagen.DefaultData;
import com.elnovio.testharness.db.DBResetTool;
import com.elnovio.testharness.mock.GosuUtil;

import entity.KeyableBean;
import entity.User;

import gw.api.system.server.Runlevel;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

/**
 * Base class for test classes that need a database. Provides common functionality
 * so that sub classes do not need to repeat it.
 * <p/>
 * <p> This is the abstract class that sets up the database connection in test cases. It starts
 * the database and a subset of the server components, and shuts them down again on tear down.
 */
abstract class AbstractDatabaseTest extends AbstractPlatformTest {

  public AbstractDatabaseTest(String name) {
    super(name);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  @Override
  protected void setupDependencies() throws Exception {
    super.setupDependencies();

    GosuUtil.initializeGosu();

    // Runs after the parent's dependencies and Gosu are initialized, so the init calls in that
    // method can rely on both.
    setupDependenciesBeforeStartServer();
  }

  @Override
  protected void setupData() throws Exception {
    super.setupData();

    DBTestUtil.clearConsistencyCheckTimer();

    // Metadata default data is switched off for every test built on this class.
    DefaultData.setUseMetadataDefaultData(false);

    // The property is set before startServerBeforeSetupData, so it is already in place when the
    // components start. A subclass turns the reset off by overriding
    // doDatabaseResetBeforeSuiteSetUp to return false.
    System.setProperty("server.reset.database", Boolean.toString(doDatabaseResetBeforeSuiteSetUp()));

    startServerBeforeSetupData();

    // A token installed by earlier setup is kept; only a missing one is replaced by a token for
    // the system user, created after the components have started.
    if (PLDependencies.getCommonDependencies().getServiceToken() == null) {
      PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(getSystemUserId()));
    }
  }
  
  /**
   * Returns false by default; subclasses override it to return true.
   */
  protected boolean verifyPCFFiles() {
    return false;
  }

  @Override
  protected void teardownDependencies() throws Exception {
    // Starts as true and is cleared only when the consistency check passes or is skipped. As a
    // result, any parent-teardown failure in the catch block below is logged rather than thrown.
    boolean errorOccurred = true;
    try {
      if (doDatabaseConsistencyCheckAfterSuiteTearDown()) {
        DBTestUtil.checkDatabaseConsistency();
      }
      errorOccurred = false;
    } catch (Throwable e) {
      // The consistency check failed. The parent teardown still runs and the components are still
      // stopped, but the check's Throwable is what the test finally sees.
      try {
        super.teardownDependencies();
      } catch (Exception e1) {
        if (!errorOccurred) {
          throw e1;
        } else {
          PLLoggerCategory.TEST.error("Tear down failed when there was an error in database consistency check. The exception from consistency check will be thrown in the test", e1);
        }
      } finally {
        stopServerAfterTeardownData();
      }
      // Rethrows the check's failure. The normal teardown path below is skipped because it already
      // ran above.
      throw e;
    }

    // errorOccurred is false here, so a failure in the parent teardown propagates, after the
    // finally block has stopped the components.
    try {
      super.teardownDependencies();
    } catch (Exception e) {
      if (!errorOccurred) {
        throw e;
      } else {
        PLLoggerCategory.TEST.error("Tear down failed when there was an error in database consistency check. The exception from consistency check will be thrown in the test", e);

      }
    } finally {
      stopServerAfterTeardownData();
    }
  }

  /**
   * Initializes the production metadata and database dependency sets first, then each singleton
   * implementation in a fixed sequence. startServerBeforeSetupData later starts some of these
   * objects.
   */
  protected void setupDependenciesBeforeStartServer() throws Exception {
    //set up necessary dependencies.
    ProductionMetadataDependencySet.setDependencies();
    ProductionDatabaseDependencySet.setDependencies();

    //System Info
    CommonDependenciesImpl.init();

    //Persistence
    CoreFinderImpl.init();
    UserFinderImpl.init();
    GroupFinderImpl.init();
    OrganizationFinderImpl.init();
    RoleFinderImpl.init();
    AssignableQueueFinderImpl.init();

    // CommonDependenciesImpl is initialized a second time here, after the finders.
    CommonDependenciesImpl.init();

    SystemConfigurationImpl.initialize();
    // Error logging is enabled before the system configuration is started.
    // startServerBeforeSetupData starts the configuration again.
    ServerDependencies.getSystemConfiguration().setLogErrors(true);
    ServerDependencies.getSystemConfiguration().start();

    ServiceTokenManagerImpl.init();

    ValidationManagerImpl.init();

    ParameterFinderImpl.init();

    // Subclass hook called between ParameterFinderImpl.init and TransactionManagerImpl.init.
    // Overrides can register dependencies before the transaction manager and the later components
    // are initialized.
    hackToLoadSubClassDependenciesRightAfterMDInit();

    TransactionManagerImpl.init();
    DBClock.init();
    QueryHelperImpl.init();

    GlobalCacheImpl.init();
    ManagementAgent.init();
    PermissionCacheImpl.init();

    VelocitySupportImpl.init();
    SessionLockManagerFactory.init();

    LanguagesImpl.init();
    ContactConfigurationImpl.init();

    ValidatableBeanSorterDefaultImpl.init();
    BusinessCalendarImpl.init();
    ActivityPatternFinderBaseImpl.init();
    MessagingConfigurationImpl.init();
    // init returns the stats manager, and a new statistics interval is opened on it at once.
    WorkflowStatsManagerImpl.init().startNewInterval();
    ZoneConfigurationImpl.init();

    MetadataChecksumCalculatorImpl.init();

    TypeListTableMetadataFactoryImpl.init();

    ExchangeRatesCacheImpl.init();
  }

  protected void hackToLoadSubClassDependenciesRightAfterMDInit() {
  }

  protected void startServerBeforeSetupData() throws Exception {
    // Lowers the run level to ELNOVIO_STARTUP when it is later, so components start from that
    // level; an earlier level is left as it is.
    if (InitTab.getInstance().getRunLevel().isLater(Runlevel.ELNOVIO_STARTUP)) {
      InitTab.getInstance().setRunLevel(Runlevel.ELNOVIO_STARTUP);
    }

    //Start a subset of the components
    ServerDependencies.getSystemConfiguration().start();
    PLDependencies.getPluginConfig().start();
    PLDependencies.getLanguages().start();

    ServerDependencies.getManagementAgent().start();

    PLDependencies.getMetadataChecksumCalculator().start();
    DatabaseDependencies.getTypeListTableMetadataFactory().start();
    DatabaseDependencies.getCollationNameMapping().start();

    // The database starts after the metadata checksum, type-list metadata and collation mapping,
    // and before the global cache, calendar, group finder and other components that follow.
    DatabaseDependencies.getDatabase().start();

    PLDependencies.getGlobalCache().start();

    PLDependencies.getBusinessCalendar().start();
    PLDependencies.getGroupFinder().start();

    PLDependencies.getContactConfiguration().start();

    PLDependencies.getExchangeRatesCache().start();
  }

  /**
   * Stops eleven of the thirteen components started in startServerBeforeSetupData, in the reverse
   * of their start order. The caches and finders stop before the database, and the database before
   * the metadata components.
   */
  protected void stopServerAfterTeardownData() throws Exception {
    PLDependencies.getExchangeRatesCache().stop();

    PLDependencies.getGroupFinder().stop();
    PLDependencies.getBusinessCalendar().stop();

    PLDependencies.getGlobalCache().stop();

    DatabaseDependencies.getDatabase().stop();

    DatabaseDependencies.getCollationNameMapping().stop();
    DatabaseDependencies.getTypeListTableMetadataFactory().stop();

    PLDependencies.getMetadataChecksumCalculator().stop();

    ServerDependencies.getManagementAgent().stop();

    PLDependencies.getLanguages().stop();

    ServerDependencies.getSystemConfiguration().stop();
  }

  /**
   * Static, so static helpers such as doAs(Key, Runnable) callers can use it. The key comes from
   * the user finder's system-user lookup.
   */
  protected static Key getSystemUserId() {
    return PLDependencies.getUserFinder().findSystemUser();
  }

  protected Key getCurrentUserID() {
    return PLDependencies.getCommonDependencies().getCurrentUserID();
  }

  public User getCurrentUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  public DatabaseConfiguration getDatabaseConfiguration() {
    return DatabaseDependencies.getDatabaseConfiguration();
  }

  public Session getSession() {
    return ServerDependencies.getTransactionManager().getSession();
  }

  public Bundle getSessionBundle() {
    return ServerDependencies.getTransactionManager().getSession().getBundle();
  }

  /**
   * @return true if the checkDatabaseConsistency is to be called after the entire tests in the suite is executed
   */
  protected boolean doDatabaseConsistencyCheckAfterSuiteTearDown() {
    return true;
  }

  /**
   * @return true if the DatabaseResetTool is to be executed before the tests in the suite is executed
   */
  protected boolean doDatabaseResetBeforeSuiteSetUp() {
    return true;
  }

  /**
   * resetDatabase() should be invoked only after save method is called
   */
  protected void resetDatabase() {
    // Restores the tables from the copy made by saveDatabaseToShadowTables.
    DBResetTool.getDBResetTool().restoreDatabaseFromShadowTables();
  }

  protected void saveDatabaseToShadowTables() {
    PLLoggerCategory.SERVER_DATABASE.info("Saving database to shadow tables...");
    long time = System.currentTimeMillis();
    DataModelTestHarnessSupport.copyFromSourceTablesToShadowTables(null);
    time = System.currentTimeMillis() - time;
    // The elapsed time is in milliseconds; dividing by 1000.0 and casting to int truncates it, so
    // 2700 ms is logged as 2 seconds.
    PLLoggerCategory.SERVER_DATABASE.info("Done saving to shadow tables in " + ((int) (time / 1000.0)) + " seconds.");
  }

  protected KeyableBean loadBeanByPublicID(final IEntityType beanClass, final String publicId) throws Exception {
    // A one-element array lets the anonymous transaction store its result. A local variable
    // captured by the inner class could not be reassigned. The value is read after executeInTx
    // returns.
    final KeyableBean[] bean = new KeyableBean[1];
    executeInTx(new ActiveUserTransaction() {
      public void run() throws Exception {
        bean[0] = loadBeanByPublicIDInSession(beanClass, publicId);
      }
    }
    );
    return bean[0];
  }

  protected KeyableBean loadBeanByPublicIDInSession(IEntityType beanClass, String publicId) {
    KeyableBean bean = PLDependencies.getCoreFinder().baseFindByPublicId(beanClass, publicId);
    // Keeps the instance returned by the bundle's add, not the one the finder produced, so the
    // caller works with the bundle's copy.
    bean = getSession().getBundle().add(bean);
    return bean;
  }


  /**
   * Reads the bean through loadBean, then returns the instance returned by the session bundle's
   * add.
   */
  protected KeyableBean loadBeanFromDatabaseIntoSessionBundle(Key id) {
    final KeyableBean bean = loadBean(id);
    return getSession().getBundle().add(bean);
  }

  /**
   * Load a bean with the given id from the database, but do not add it to any bundle.
   *
   * @param id - id of the bean to be loaded
   * @return the bean
   */
  protected KeyableBean loadBean(Key id) {
    return DatabaseDependencies.getEntitySource().loadBean(id);
  }

  protected String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }

  protected String getColumnName(IEntityPropertyInfo epi) {
    return DBColumnMetadata.getColumn(epi).getColumnName();
  }

  public static ChangedBeans executeInTx(Transaction block) throws Exception {
    return DatabaseTransactionUtil.executeInTx(block);
  }

  /**
   * Runs tx on a separate thread and waits for it to end. Any Exception or Error the block throws
   * is caught there, stored, and rethrown on the calling thread. For example, an
   * IllegalStateException thrown by tx reaches the caller unchanged, because its cause is
   * unwrapped from the TransactionException.
   */
  protected void executeInNewThreadButNotNewSession(final Transaction tx) throws Exception {
    // Holder array written by the worker thread and read after join, once the thread has ended.
    final TransactionException[] txError = {null};
    Runnable run = new Runnable() {
      public void run() {
        try {
          tx.run();
        } catch (Exception e) {
          txError[0] = new TransactionException(e);
        } catch (Error e) {
          txError[0] = new TransactionException(e);
        }
      }
    };

    executeInNewThread(run);
    if (txError[0] != null) {
      Throwable cause = txError[0].getCause();
      if (cause != null) {
        if (cause instanceof Exception) {
          throw (Exception) cause;
        } else if (cause instanceof Error) {
          throw (Error) cause;
        } else {
          throw txError[0];
        }
      }
      throw txError[0];
    }
  }

  private void executeInNewThread(Runnable run) {
    Thread t = new Thread(run);
    t.start();
    //wait until thread t has ended
    //noinspection StatementWithEmptyBody
    while (t.isAlive()) {
      try {
        t.join();
      } catch (InterruptedException e) {
        //noop
      }
    }

  }

  /**
   * Execute {@link GWRunnable} operation as the user with the specified username.
   *
   * @param operation executable code to run in context of the specified user
   */
  protected void doAs(String username, final GWRunnable operation) throws Exception {
    // Looks the user up by credential name, then runs the operation in a ScopedUserTransaction
    // bound to that user's ID, through executeInTx.
    final User user = PLDependencies.getUserFinder().findByCredentialName(username);

    Transaction block = new ScopedUserTransaction(user.getID(),
        new GWRunnable() {
          public void run() throws Exception {
            operation.run();
          }
        });
    executeInTx(block);
  }

  /**
   * Execute operation as specified user.
   */
  protected static void doAs(Key userId, Runnable operation) {
    // Swaps in a temporary authenticated token for userId. The finally block restores the previous
    // token and removes the temporary one, even when the operation throws. No transaction is
    // opened here.
    ServiceToken currentToken = PLDependencies.getCommonDependencies().getServiceToken();
    ServiceToken tempToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(userId);

    try {
      PLDependencies.getCommonDependencies().setServiceToken(tempToken);
      operation.run();
    } finally {
      PLDependencies.getCommonDependencies().setServiceToken(currentToken);
      PLDependencies.getServiceTokenManager().removeToken(tempToken);
    }
  }

  public void assertSqlReturnsAmounts(String sql, BigDecimal[] amounts) {
    // Requests one BigDecimal column per expected amount. Two amounts give {BigDecimal,
    // BigDecimal}.
    Class[] classes = new Class[amounts.length];
    for (int i = 0; i < classes.length; i++) {
      classes[i] = BigDecimal.class;
    }
    List results = DatabaseDependencies.getDatabaseAccessor().read(classes, sql);
    // Only the first row is compared, column i against amounts[i]. An empty result makes get(0)
    // throw IndexOutOfBoundsException.
    Object[] objs = (Object[]) results.get(0);
    for (int i = 0; i < amounts.length; i++) {
      assertBigDecimalEquals(amounts[i], (BigDecimal) objs[i]);
    }    
  }

  protected void executeInTx( GWRunnable runnable ){
    try {
      // Wraps the runnable in a BootstrapTransaction. On failure, the cause chosen by
      // ExceptionUtil.findExceptionCause is rethrown unchecked, so callers need no throws clause.
      executeInTx( new BootstrapTransaction( runnable ));
    } 
    catch( Exception e ) {
      Throwable exception = ExceptionUtil.findExceptionCause( e );
      printStackTraceToSeeTheRealCauseForJdbcException( exception );
      ExceptionUtil.throwUnchecked( exception );
    }
  }
  
  private void printStackTraceToSeeTheRealCauseForJdbcException(Throwable exception) {
    // SQLExceptions get their stack trace printed before they are rethrown.
    if (exception instanceof SQLException) {
      exception.printStackTrace();
    }
  }
}
