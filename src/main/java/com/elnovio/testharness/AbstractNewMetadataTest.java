/*
 * Sets up and tears down the shared service registries (PLDependencies, DatabaseDependencies,
 * ServerDependencies) for tests that run against an in-memory EntitySourceMock, or against a real
 * database when doAsDBTest is true. setupDependencies installs metadata, clock, cache and finder
 * services, then calls setupDependenciesBeforeStartServer, which picks real or mock persistence.
 * setupData clears the mock store and calls startServerBeforeSetupData to start services and
 * authenticate as the "su" user; teardownDependencies stops them again. The helpers for
 * permissions, current user, transactions and bean comparison all read the same global registries,
 * so they need that setup to have run first.
 */
package com.elnovio.testharness;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.types.IEntityTypeCache;
import com.elnovio.pl.domain.activity.impl.ActivityFinderBaseImpl;
import com.elnovio.pl.domain.activity.impl.ActivityPatternFinderBaseImpl;
import com.elnovio.pl.domain.assignment.impl.AssignableQueueFinderImpl;
import com.elnovio.pl.domain.assignment.impl.RegionFinderImpl;
import com.elnovio.pl.domain.community.impl.AttributeFinderImpl;
import com.elnovio.pl.domain.community.impl.CredentialFinderImpl;
import com.elnovio.pl.domain.community.impl.GroupAssignmentStateFinderImpl;
import com.elnovio.pl.domain.community.impl.GroupFinderImpl;
import com.elnovio.pl.domain.community.impl.GroupUserFinderImpl;
import com.elnovio.pl.domain.community.impl.OrganizationFinderImpl;
import com.elnovio.pl.domain.community.impl.SecurityZoneFinderImpl;
import com.elnovio.pl.domain.community.impl.UserFinderImpl;
import com.elnovio.pl.domain.community.impl.UserGroupCacheImpl;
import com.elnovio.pl.domain.contact.impl.AddressConfigurationImpl;
import com.elnovio.pl.domain.contact.impl.ContactConfigurationImpl;
import com.elnovio.pl.domain.contact.impl.ContactFinderImpl;
import com.elnovio.pl.domain.contact.impl.ProductSpecificContactHandlerImpl;
import com.elnovio.pl.domain.currency.ExchangeRatesCacheImpl;
import com.elnovio.pl.domain.geodata.zone.config.ZoneConfigurationImpl;
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculatorImpl;
import com.elnovio.pl.system.batchprocessing.BatchProcessManagerImpl;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.ValidatableBeanSorterDefaultImpl;
import com.elnovio.pl.system.bundle.validation.ValidationTriggerGraphImpl;
import com.elnovio.pl.system.cache2.GlobalCacheImpl;
import com.elnovio.pl.system.calendar.impl.BusinessCalendarImpl;
import com.elnovio.pl.system.cluster.ClusterCallForwarderImpl;
import com.elnovio.pl.system.database.DBClock;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseServicesMock;
import com.elnovio.pl.system.database.ProductionDatabaseDependencySet;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.database.metadata.TableMetadataFactoryImpl;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.CommonDependenciesImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.NullFieldSetCallback;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoaderImpl;
import com.elnovio.pl.system.entity.external.ExternalClassConverterImpl;
import com.elnovio.pl.system.entity.proxy.BeanClassFactoryImpl;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfigurationImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.LanguagesImpl;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.parameter.impl.ParameterFinderImpl;
import com.elnovio.pl.system.query.CoreFinderImpl;
import com.elnovio.pl.system.security.PermCheckTestUtil;
import com.elnovio.pl.system.security.impl.LoginManagerImpl;
import com.elnovio.pl.system.security.impl.RoleFinderImpl;
import com.elnovio.pl.system.security.impl.SuperUserIdentifierImpl;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.ParameterAccessImpl;
import com.elnovio.pl.system.server.ServerModeMock;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationMock;
import com.elnovio.pl.system.service.LocalServiceFactory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.service.context.ServiceTokenManagerImpl;
import com.elnovio.pl.system.service.search.config.SearchConfigurationImpl;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.DefaultBundleTransactionCallbacksImpl;
import com.elnovio.pl.system.transaction.SessionLockManagerFactory;
import com.elnovio.pl.system.transaction.TransactionManagerImpl;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.pl.system.velocity.VelocitySupportImpl;
import com.elnovio.pl.system.workflow.impl.WorkflowStatsManagerImpl;
import com.elnovio.pl.web.controller.WebControllerMock;
import com.elnovio.testharness.assertion.Matcher;
import com.elnovio.testharness.datagen.DefaultData;
import com.elnovio.testharness.datagen.GenSimpleUser;
import com.elnovio.testharness.db.DBResetTool;
import com.elnovio.testharness.matcher.GraphMatchers;
import com.elnovio.testharness.mock.EntitySourceMock;
import com.elnovio.testharness.mock.EntitySourceMockCoreFinder;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.testharness.mock.KeyGeneratorMock;
import com.elnovio.testharness.mock.OrganizationFinderMock;
import com.elnovio.testharness.mock.PermissionCacheMock;
import com.elnovio.testharness.mock.QueryExecuterMock;
import com.elnovio.testharness.mock.SuperUserIdentifierMock;
import com.elnovio.testharness.mock.SystemClockMock;
import com.elnovio.testharness.mock.TableWriterFactoryMock;
import com.elnovio.testharness.mock.TestBundleWriterTransactionManager;
import com.elnovio.testharness.mock.UnsafeTestBundleWriter;
import com.elnovio.testharness.mock.UserGroupCacheMock;
import com.elnovio.testharness.mock.ValidationManagerMock;
import com.elnovio.testharness.mock.filter.ValidationTriggerGraphMock;

import entity.KeyableBean;
import entity.User;
import entity.Versionable;

import gw.api.system.server.Runlevel;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import typekey.SystemPermissionType;

/**
 * Subclass has expected interface of ext tests, but with mocked out persistence layer, so should
 * only be used for looking at metadata
 */
public abstract class AbstractNewMetadataTest extends AbstractPlatformTest {
  /**
   * System property read by doAsDBTest; when it is unset the default "false" is used, and any
   * other value (compared ignoring case) selects the real database.
   */
  public static final String PROPERTY_USE_REAL_DB = "com.elnovio.userealdb";
  /**
   * Static and shared across instances; setUp nulls it so getBundle hands each test a new
   * EntityBundleImpl.
   */
  private static Bundle _bundle;

  public AbstractNewMetadataTest(String name) {
    super(name);
  }

  /**
   * Subclasses return true to have setupDependencies start the embedded web server and
   * teardownDependencies shut it down; both calls must see the same answer.
   */
  protected boolean shouldStartJettyServer() {
    return false;
  }

  /**
   * Created on first need and then reused by later test classes; start is called again on every
   * setupDependencies run that wants the server.
   */
  private static GWJettyServer _jettyServer$;

  /**
   * True only when both conditions hold. Example: property "TRUE" and a plain subclass give true;
   * property unset gives false; a class assignable to DoNotRunAsDatabaseTest gives false whatever
   * the property says.
   */
  public static boolean doAsDBTest(Class testClass) {
    String value = System.getProperty(PROPERTY_USE_REAL_DB, "false");  // default to false
    return !DoNotRunAsDatabaseTest.class.isAssignableFrom(testClass) && !value.equalsIgnoreCase("false");    
  }

  @Override
  protected void setupDependencies() throws Exception {
    // The base platform dependencies are installed first, so the mocks and implementations
    // registered below replace them rather than being overwritten.
    super.setupDependencies();
    if (shouldStartJettyServer()) {
      if (_jettyServer$ == null) {
        _jettyServer$ = new GWJettyServer();
      }
      _jettyServer$.start(getTestEnvironment());
    }

    // Skipped when isLastTestClassInstanceOf reports that the previous test class was also of this
    // type.
    if (!isLastTestClassInstanceOf(AbstractNewMetadataTest.class)) {
      ProductionMetadataDependencySet.setDependencies();
    }
    GosuUtil.initializeGosu();

    DefaultBundleTransactionCallbacksImpl.init();

    DefaultData.setUseMetadataDefaultData(true);

    TableWriterFactoryMock.init();

    TableMetadataFactoryImpl.init();

    // Mock key generator and trigger graph; the mock branch of setupDependenciesBeforeStartServer
    // installs them again after ProductionDatabaseDependencySet has run.
    DatabaseDependencies.setKeyGenerator(new KeyGeneratorMock());
    DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphMock());

    // In database mode this transaction manager is replaced later by TransactionManagerImpl.init.
    ServerDependencies.setTransactionManager(new TestBundleWriterTransactionManager());

    OrganizationFinderMock.init();

    MDCommonDependencies.init();        //TODO we have the real dependencies installed but then switch them for mock ones here?

    SystemClockMock.init();
    // EntitySource is also required for tests to succeed
    DatabaseDependencies.setEntitySource(getEntitySource());
    UserGroupCacheImpl.init();                //TODO we should mock out this for persistence tests
    NullFieldSetCallback.init();

    PermissionCacheMock.init();
    SuperUserIdentifierMock.init();

    SystemConfigurationMock.init(true);

    ValidationManagerMock.init();

    LanguagesImpl.init();
    // Each init registers an implementation and the following start, taken from the registry,
    // readies it; the same pairing is used for contact and search configuration below.
    PLDependencies.getLanguages().start();

    LocalServiceFactory.init();

    DisplayNamesLoaderImpl.init();

    ContactConfigurationImpl.init();
    PLDependencies.getContactConfiguration().start();

    //TODO mock out this for persistence tests
    ProductSpecificContactHandlerImpl.init();

    ExternalClassConverterImpl.init();

    ValidatableBeanSorterDefaultImpl.init();  //needed for validation manager

    ActivityPatternFinderBaseImpl.init();  //TODO Mock?

    ZoneConfigurationImpl.init();

    AddressConfigurationImpl.init();

    LoginManagerImpl.init();      // need for login to set current user

    // for creating proxies in tests
    BeanClassFactoryImpl.init();

    SearchConfigurationImpl.init();
    PLDependencies.getSearchConfiguration().start();
    // init returns the stats manager, on which a fresh measurement interval is opened straight
    // away.
    WorkflowStatsManagerImpl.init().startNewInterval();

    // Hook run after the common mocks are in place, so what it installs wins over them; the
    // default version registers finders and chooses real or mock persistence.
    setupDependenciesBeforeStartServer();

    // Marker interface: unique indexes are enforced in the mock store for the whole suite and
    // switched off again in teardownDependencies. The cast requires that the registered entity
    // source is an EntitySourceMock.
    if (this instanceof CheckConstraints) {    // setup EntitySourceMock to emulate some kind of constraints
      ((EntitySourceMock) DatabaseDependencies.getEntitySource()).setEnforceUniqueIndexes(true);
    }
    ServerModeMock.initInDevMode();
    BeanClassFactoryImpl.init();
  }

  @Override
  protected void setUp() throws Exception {
    // The base setUp runs first, then per-test state of this class is reset.
    super.setUp();

    _bundle = null;

    // Off by default; a subclass returning true gets resetDatabase before every test (shadow-table
    // restore or mock store clear).
    if (clearEntitySourceBeforeEachTest()) {
      resetDatabase();
    }
  }

  @Override
  protected void setupData() throws Exception {
    super.setupData();

    // Starts each suite from an empty mock store; clearMockEntitySource does nothing when the real
    // entity source is registered.
    clearMockEntitySource();
    if (!doAsDBTest(getClass())) {
      // Only in mock mode is the default root group requested from DefaultData, and this happens
      // before the services are started.
      DefaultData.instance().getDefaultRootGroup();
    }

    startServerBeforeSetupData();

    // In database mode metadata default data is switched off, and the database is restored from
    // shadow tables unless the subclass opts out.
    if (doAsDBTest(getClass())){
      DefaultData.setUseMetadataDefaultData(false);

      if (doDatabaseResetBeforeSuiteSetUp()) {
        resetDatabase();
      }
      }
    }

    @Override
    protected void teardownData() throws Exception {
      // The mock store is emptied before the base teardown runs.
      clearMockEntitySource();

      super.teardownData();
    }

    /**
     * The one-, two- and three-permission overloads all wrap their arguments in an array for
     * giveUserPermissionArray, which skips null entries.
     */
    protected void giveUserPermission(SystemPermissionType permission) {
      giveUserPermissionArray(new SystemPermissionType[]{permission});
    }

    protected void giveUserPermission(SystemPermissionType permission, SystemPermissionType permission2) {
      giveUserPermissionArray(new SystemPermissionType[]{permission, permission2});
    }

    protected void giveUserPermission(SystemPermissionType permission, SystemPermissionType permission2, SystemPermissionType permission3) {
      giveUserPermissionArray(new SystemPermissionType[]{permission, permission2, permission3});
    }

    /**
     * Switches the permission cache mock from grant-everything to an explicit list for the current
     * user; the list is cleared first, so each call replaces earlier grants instead of adding to
     * them. Example: giveUserPermission(a, null) leaves only a granted. The grants last until
     * resetUserPermissions is called.
     */
    protected void giveUserPermissionArray(SystemPermissionType[] permissions) {
      // An unrestricted user would not be limited by the list, so a new plain user is committed
      // and made current first; that user stays current afterwards.
      if (PLDependencies.getCommonDependencies().getCurrentUser().isUnrestrictedUser()) {
        setCurrentUserToNewUser();
      }

      // must reset any permissions given to a user with unrestricted permission
      PermCheckTestUtil.reset();

      // The cast requires that PermissionCacheMock.init ran in setupDependencies.
      PermissionCacheMock mock = (PermissionCacheMock) PLDependencies.getPermissionCache();
      mock.setAlwaysReturnTrue(false);
      mock.clearPermissions(PLDependencies.getCommonDependencies().getCurrentUserID());

      for (int i = 0; i < permissions.length; i++) {
        if (permissions[i] != null) {
          mock.addPermission(PLDependencies.getCommonDependencies().getCurrentUserID(), permissions[i]);
        }
      }
    }

    /**
     * Puts the mock back into grant-everything mode and drops the current user's explicit list; it
     * does not switch back to a user replaced by giveUserPermissionArray.
     */
    protected void resetUserPermissions() {
      PermCheckTestUtil.reset();
      PermissionCacheMock mock = (PermissionCacheMock) PLDependencies.getPermissionCache();
      mock.setAlwaysReturnTrue(true);
      mock.clearPermissions(PLDependencies.getCommonDependencies().getCurrentUserID());
    }

    /**
     * The cast requires that the common dependencies hold an EntitySourceMock.
     */
    protected EntitySourceMock getEntitySource() {
      return (EntitySourceMock) PLDependencies.getCommonDependencies().getEntitySource();
    }

    /**
     * Tolerant of database mode and of missing setup: nothing happens when no common dependencies
     * are registered or the entity source is not the mock.
     */
    protected void clearMockEntitySource() {
      CommonDependencies dep = PLDependencies.getCommonDependencies();
      if (dep != null) {
        EntitySource entitySource = dep.getEntitySource();
        if (entitySource instanceof EntitySourceMock) {
          ((EntitySourceMock) entitySource).clear();
        }
      }
    }

    protected Key createKey(IEntityType type, long id) {
      return new Key(type, id);
    }

    /**
     * Lazily creates one bundle and returns the same instance for the rest of the test; setUp
     * discards it.
     */
    protected Bundle getBundle() {
      if (_bundle == null)
        _bundle = new EntityBundleImpl();
      return _bundle;
    }

    /**
     * Default installation of the production database dependency set, finders, caches and web
     * controller mock, followed by the real-or-mock branch. A subclass that overrides it has to
     * install equivalents, since startServerBeforeSetupData starts many of these.
     */
    protected void setupDependenciesBeforeStartServer() throws Exception {
      ProductionDatabaseDependencySet.setDependencies();
      UserFinderImpl.init();
      GroupFinderImpl.init();
      RoleFinderImpl.init();
      AssignableQueueFinderImpl.init();

      QueryHelperImpl.init();
      ManagementAgent.init();

      VelocitySupportImpl.init();
      PLDependencies.getVelocitySupport().start();

      ServiceTokenManagerImpl.init();
      BatchProcessManagerImpl.init();
      ClusterCallForwarderImpl.init();

      ContactFinderImpl.init();
      AttributeFinderImpl.init();
      RegionFinderImpl.init();
      CredentialFinderImpl.init();
      OrganizationFinderImpl.init();
      SecurityZoneFinderImpl.init();
      GroupUserFinderImpl.init();
      GroupAssignmentStateFinderImpl.init();
      ActivityFinderBaseImpl.init();

      SuperUserIdentifierImpl.init();
      SessionLockManagerFactory.init();
      ParameterAccessImpl.init();

      ParameterFinderImpl.init();
      // The user group cache is replaced by a mock; startServerBeforeSetupData starts whatever is
      // registered here.
      PLDependencies.setUserGroupCache(new UserGroupCacheMock());

      WebControllerMock.init(true);

      BusinessCalendarImpl.init();
      ExchangeRatesCacheImpl.init();

      // Real database: real core finder, common dependencies, transaction manager and system
      // configuration replace the mocks installed earlier in setupDependencies.
      if (doAsDBTest(getClass()))
      {
        CoreFinderImpl.init();
        CommonDependenciesImpl.init();
        DefaultData.setUseMetadataDefaultData(false);

        TransactionManagerImpl.init();
        SystemConfigurationImpl.initialize();
        ServerDependencies.getSystemConfiguration().setLogErrors(true);
        ServerDependencies.getSystemConfiguration().start();
        MessagingConfigurationImpl.init();
        MetadataChecksumCalculatorImpl.init();
      }
      else
      {
        //EntitySource and Writer used for persistence tests
        EntitySourceMockCoreFinder.init();   //a CoreFinder for tests is NOT a service
        TableWriterFactoryMock.init();       //persist and lock call into this to write to the mock class store
        QueryExecuterMock.init();            //QueryHelperImpl findByQuery and findByQueryThroughQueryDAO call into here
        // Installed again so that the mocks are in place after
        // ProductionDatabaseDependencySet.setDependencies ran at the top of this method.
        DatabaseDependencies.setKeyGenerator(new KeyGeneratorMock());
        DatabaseDependencies.setValidationTriggerGraph(new ValidationTriggerGraphMock());

        DatabaseDependencies.setEntitySource(PLDependencies.getCommonDependencies().getEntitySource());     //set EntitySourceMock from test

        ValidationTriggerGraphImpl.init();
        DatabaseServicesMock.init();
      }

      // Clock and global cache are registered in both modes; advanceTime requires the registered
      // clock to be a DBClock.
      DBClock.init();
      GlobalCacheImpl.init();
    }

    /**
     * Default false; see setUp.
     */
    protected boolean clearEntitySourceBeforeEachTest() {
      return false;
    }

    /**
     * Looks up the user whose credential name is "su"; a null result from the finder makes getID
     * throw a NullPointerException.
     */
    protected Key getSystemUserId() {
      User byCredentialName = PLDependencies.getUserFinder().findByCredentialName("su");
      return byCredentialName.getID();
    }

    /**
     * Order matters here: the service token manager and the user finder must be running before the
     * "su" token is created, and that token has to be set before the caches and finders below are
     * started.
     */
    protected void startServerBeforeSetupData() throws Exception {

      getLogger().info("Running MockDatabaseTest with real database: " + doAsDBTest(getClass()));
      // Lowers the run level to ELNOVIO_STARTUP if a previous test left it higher, so the
      // dependencies started below are started at that level.
      if (InitTab.getInstance().getRunLevel().isLater(Runlevel.ELNOVIO_STARTUP))
        InitTab.getInstance().setRunLevel(Runlevel.ELNOVIO_STARTUP);

      // The table prefix map is started only if it implements Startable, whereas the table
      // metadata factory is always started.
      startDependency(DatabaseDependencies.getTablePrefixMap());
      DatabaseDependencies.getTableMetadataFactory().start();

      if (doAsDBTest(getClass())){
        //these require a real database and will fail
        ServerDependencies.getManagementAgent().start();
        PLDependencies.getMetadataChecksumCalculator().start();
        DatabaseDependencies.getTypeListTableMetadataFactory().start();
        DatabaseDependencies.getCollationNameMapping().start();
        DatabaseDependencies.getDatabase().start();
        PLDependencies.getGlobalCache().start();
      }
      PLDependencies.getServiceTokenManager().start();
      // From here on, calls made by the harness run as the "su" user until a test changes the
      // token.
      PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(getSystemUserId()));

      PLDependencies.getUserGroupCache().start();
      PLDependencies.getGroupFinder().start();

      PLDependencies.getExchangeRatesCache().start();

      MetadataDependencies.getCurrentLocaleProvider().start();

      PLDependencies.getBusinessCalendar().start();
    }

    /**
     * Does nothing for objects that are not Startable, null included, since instanceof is false
     * for null.
     */
    private void startDependency (Object dep) throws Exception {
      if (dep instanceof Startable) {
        ((Startable) dep).start();
      }
    }

    /**
     * Stops services started by startServerBeforeSetupData; the database-only services are stopped
     * only when doAsDBTest is true, matching the start condition.
     */
    protected void stopServerAfterTeardownData() throws Exception {
      PLDependencies.getBusinessCalendar().stop();
      PLDependencies.getUserGroupCache().stop();
      PLDependencies.getGroupFinder().stop();

      MetadataDependencies.getCurrentLocaleProvider().stop();

      if (doAsDBTest(getClass())){
        //these require a real database and will fail
        PLDependencies.getGlobalCache().stop();
        DatabaseDependencies.getDatabase().stop();

        DatabaseDependencies.getCollationNameMapping().stop();
        DatabaseDependencies.getTypeListTableMetadataFactory().stop();
        PLDependencies.getMetadataChecksumCalculator().stop();
        ServerDependencies.getManagementAgent().stop();
      }

    }

    /**
     * The consistency check runs first, while the database services are still started; the token
     * is cleared and services stopped before the base teardown runs last.
     */
    @Override
    protected void teardownDependencies() throws Exception {
      if (doDatabaseConsistencyCheckAfterSuiteTearDown()) {
        checkDatabaseConsistency();
      }

      if (this instanceof CheckConstraints) {   //reset to default
        ((EntitySourceMock) DatabaseDependencies.getEntitySource()).setEnforceUniqueIndexes(false);
      }
      PLDependencies.getCommonDependencies().setServiceToken(null);

      stopServerAfterTeardownData();

      DefaultData.setUseMetadataDefaultData(false);

      if (shouldStartJettyServer()) {
        _jettyServer$.shutdown();
      }

      super.teardownDependencies();
    }

    /**
     * Default false; when true, teardownDependencies calls checkDatabaseConsistency, which only
     * acts in database mode.
     */
    protected boolean doDatabaseConsistencyCheckAfterSuiteTearDown() {
      return false;
    }

    /**
     * Defines whether or not the database is reset prior to running the tests in the suite.
     * Subclasses of this abstract test can override this method.
     */
    protected boolean doDatabaseResetBeforeSuiteSetUp() {
      // Consulted only in database mode, from setupData.
      return true;
    }

    /**
     * Database mode restores the data from shadow tables; mock mode empties the in-memory store.
     */
    protected void resetDatabase() {
      if (doAsDBTest(getClass())) {
        DBResetTool.getDBResetTool().restoreDatabaseFromShadowTables();
      } else {
        clearMockEntitySource();
      }
    }

    /**
     * Reads through the registered entity source directly, not through any bundle.
     */
    protected final KeyableBean loadBean(Key id) {
      return DatabaseDependencies.getEntitySource().loadBean(id);
    }

    public final User getCurrentUser() {
      return PLDependencies.getCommonDependencies().getCurrentUser();
    }

    /**
     * A null user clears the token, leaving no authenticated user; otherwise a new authenticated
     * token for that user's ID is set.
     */
    public final void setCurrentUser(User user) {
      ServiceToken token = null;
      if (user != null) {
        token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(user.getID());
      }

      PLDependencies.getCommonDependencies().setServiceToken(token);
    }

    /**
     * The user is committed in its own bundle before being made current, so the token refers to a
     * stored user.
     */
    public final User setCurrentUserToNewUser() {
      Bundle bundle = new EntityBundleImpl();
      User user = GenSimpleUser.genSimpleUser(bundle);
      bundle.commit();
      setCurrentUser(user);
      return user;
    }

    private User getUserByName(String userName) {
      return PLDependencies.getUserFinder().findByCredentialName(userName);
    }

    /**
     * Busy-waits, yielding the thread, until the clock reports a time strictly later than at
     * entry, so that timestamps taken before and after the call differ.
     */
    protected void advanceTime() {
      SystemClock clock = PLDependencies.getSystemClock();

      if (!(clock instanceof DBClock)) {
        throw new IllegalStateException("advanceTime called with a non-standard SystemClock");
      }

      final Date startTime = clock.getDateTime();
      while (!clock.getDateTime().after(startTime)) {
        Thread.yield();
      }
    }

    /**
     * The previous token is restored in finally, even if the lookup or the operation throws.
     */
    protected void doAs(final String user, Runnable operation) throws Exception {
      ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
      try {
        setCurrentUser(getUserByName(user));
        operation.run();
      } finally {
        PLDependencies.getCommonDependencies().setServiceToken(oldToken);
      }
    }

    /**
     * Uses a temporary token that is removed from the token manager after the operation, and
     * restores the previous token whether or not the operation throws.
     */
    protected static void doAs(Key userId, Runnable operation) {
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

    /**
     * Acts only in database mode. The check runs inside a BootstrapTransaction, and any reported
     * result fails the test with each result on its own line. A TransactionException is rethrown
     * wrapped in a DBException.
     */
    protected final void checkDatabaseConsistency() {
      if (doAsDBTest(getClass())) {
        GWRunnable operation = new GWRunnable() {
          @Override
          public void run() {
            DBConsistencyCheckResult results[] = DatabaseDependencies.getDatabase().getDataModel().checkDatabaseConsistency(false);
            if (results.length > 0) {
              StringBuffer buf = new StringBuffer();
              for (int i = 0; i < results.length; i++) {
                buf.append(results[i]);
                buf.append('\n');
              }
              fail("The database is in an inconsistent state:\n" + buf.toString());
            }
          }
        };
        try {
          ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(operation));
        } catch (TransactionException e) {
          throw new DBException(e.toString(), e);
        }
      }
    }

    /**
     * Single-element arrays let the anonymous Runnable hand back its result and error. When the
     * transaction manager reports an open session, the block runs on a new thread and this thread
     * waits for it. Errors are wrapped in a TransactionException so that both paths report
     * failures the same way. Synchronized, so calls on one test instance do not overlap.
     */
    public synchronized ChangedBeans executeInTx(final ActiveUserTransaction block) throws Exception {
      final TransactionException[] txError = {null};
      final ChangedBeans[] changes = {null};

      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        Runnable run = new Runnable() {
          public void run() {
            try {
              changes[0] = ServerDependencies.getTransactionManager().execute(block);
            } catch (TransactionException e) {
              txError[0] = e;
            } catch (Error e) {
              txError[0] = new TransactionException(e);
            }
          }
        };
        executeInNewThread(run);
      } else {
        try {
          changes[0] = ServerDependencies.getTransactionManager().execute(block);
        } catch (TransactionException e) {
          txError[0] = e;
        } catch (Error e) {
          txError[0] = new TransactionException(e);
        }
      }

      // The wrapper is unwrapped when possible. Example: a block throwing IllegalStateException
      // reaches the caller as that IllegalStateException; an Error caught above comes back as the
      // Error; a TransactionException with no cause is thrown as it is.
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
        } else {
          throw txError[0];
        }
      } else {
        return changes[0];
      }
    }

    /**
     * Interrupts are swallowed and join is retried while the thread is alive, so this returns only
     * after the thread has finished.
     */
    private void executeInNewThread(Runnable run) {
      final Thread t = new Thread(run);
      t.start();
      while (t.isAlive()) {
        try {
          t.join();
        } catch (InterruptedException ignore) {
        }
      }
    }

    /**
     * The stored copy is loaded by ID; extension properties and the bean-version property are left
     * out of the comparison, and virtual arrays are compared only when followVirtualArrays is
     * true.
     */
    protected void assertBeanEqualFromDB(KeyableBean newBean, boolean followVirtualArrays) {
      Bean dbBean = DatabaseDependencies.getEntitySource().loadBean(newBean.getID());

      Predicate filter = new Predicate() {
        @Override
        public boolean evaluate(Object o) {
          if (o instanceof IEntityPropertyInfo){
            IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) o);
            return !entityPropertyInfo.isExtension() &&
                !entityPropertyInfo.equals(Versionable.BEANVERSION_DYNPROP.get(entityPropertyInfo.getOwnersType_Entity()));
          }
          else {
            return false;
          }
        }
      };
      assertBeanEqual(newBean, dbBean, filter, followVirtualArrays);
    }

    /**
     * Compares only when both beans have the same intrinsic type; with different types no
     * assertion is made. Column properties are compared by raw value, and array properties are
     * compared element by element through recursion.
     */
    private void assertBeanEqual(Bean newBean, Bean dbBean, Predicate filter, boolean followVirtualArrays) {
      if (dbBean.getIntrinsicType().equals(newBean.getIntrinsicType())) {
          FilterIterator iterator = new FilterIterator(dbBean.getIntrinsicType().getTypeInfo_Entity().getProperties().iterator(), filter);
          while (iterator.hasNext()) {
            IEntityPropInfoInternal propertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iterator.next());
            if (propertyInfo.isColumnInDb()) {
              boolean isEqual = true;
              Object bean1Value = InternalMethods.asBeanInternal(dbBean).getRawFieldValue(propertyInfo);
              Object bean2Value = InternalMethods.asBeanInternal(newBean).getRawFieldValue(propertyInfo);
              if (bean1Value == null) {
                if (bean2Value != null) {
                  isEqual = false;
                }
              } else if (bean2Value == null) {
                isEqual = false;
              } else if (bean1Value instanceof java.util.Date) {
                long date1 = ((java.util.Date) bean1Value).getTime();
                long date2 = ((java.util.Date) bean2Value).getTime();
                // Times are truncated to whole 100 ms steps before comparing. Example: 1234567 and
                // 1234599 both become 1234500 and match, while 1234599 and 1234600 become 1234500
                // and 1234600 and do not.
                date1 = (date1 / 100) * 100;
                date2 = (date2 / 100) * 100;
                if (date1 != date2) {
                  isEqual = false;
                }
              } else if (!bean1Value.equals(bean2Value)) {
                isEqual = false;
              }
              assertTrue("Bean field " + propertyInfo + "'s values are not equal new Value=[" + bean1Value + "], expected=[" + bean2Value + "]", isEqual);
            } else if (propertyInfo.isArray() && followVirtualArrays) {
              // Input elements are keyed by themselves so that each stored element can be matched
              // through Bean equals and hashCode. A null stored array or a count mismatch fails
              // the assertion; otherwise each stored element is compared recursively with its
              // match.
              HashMap<Bean, Bean> beansFromInput = new HashMap<Bean, Bean>();

              Bean[] beans = (Bean[]) newBean.getFieldValue(propertyInfo);
              for (Bean inputBean : beans) {
                beansFromInput.put(inputBean, inputBean);
              }
              Bean[] beansFromDB = (Bean[]) dbBean.getFieldValue(propertyInfo);

              boolean isEqual = true;
              if (beansFromDB == null) {
                isEqual = false;
              } else {
                if (beansFromInput.size() != beansFromDB.length) {
                  isEqual = false;
                } else {
                  for (Bean dbArrayBean : beansFromDB) {
                    Bean inputArrayBean = beansFromInput.get(dbArrayBean);
                    assertBeanEqual(inputArrayBean, dbArrayBean, filter, followVirtualArrays);
                  }
                }
              }
              assertTrue("Bean field " + propertyInfo + "'s values are not equal [" + Arrays.toString(beansFromDB) + "],[" + beansFromInput + "]", isEqual);
            }
          }
      }
    }

    /**
     * Commits through UnsafeTestBundleWriter, whose argument must be an EntityBundleImpl, then
     * loads the bean into a fresh bundle, so the returned instance is read back from the store and
     * is not the caller's object.
     */
    protected KeyableBean unsafeCommitAndReload(KeyableBean bean) {
      (new UnsafeTestBundleWriter()).unsafeCommitBundle((EntityBundleImpl) bean.getBundle());
      Bundle bundle = new EntityBundleImpl();
      return bundle.loadBean(bean.getID());
    }

    protected ChangedBeans unsafeCommit(Bundle bundle) {
      return (new UnsafeTestBundleWriter()).unsafeCommitBundle((EntityBundleImpl) bundle);
    }

    /**
     * Same as unsafeCommitAndReload, but uses the bundle's normal commit.
     */
    protected KeyableBean commitAndReload(KeyableBean bean) {
      bean.getBundle().commit();
      Bundle bundle = new EntityBundleImpl();
      return bundle.loadBean(bean.getID());
    }

    @SuppressWarnings({"unchecked"})
    protected Matcher tableFor(IEntityTypeCache typeCache) {
      return GraphMatchers.tableFor(typeCache);
    }

    protected TableMetadataFactory getTableMetadataFactory() {
      return DatabaseDependencies.getTableMetadataFactory();
    }

    /**
     * Returns null when the type system does not know the name. getTypeInfo forces parsing, so
     * errors surface here. Parse exceptions print their feedback and fail the test. Parse issues
     * or warnings on the class statement also print feedback, but the assertion fails only when
     * parse exceptions are present, so warnings alone still return the class.
     */
    public IGosuClass getGosuClass(String fqn) {
      IGosuClass clazz = (IGosuClass) TypeSystem.getByFullName(fqn);
      if (clazz == null)
        return null;
      // This forces Gosu to parse so any exceptions occur
      clazz.getTypeInfo();

      if (clazz.getParseResultsException() != null) {
        ParseResultsException ex = clazz.getParseResultsException();
        System.out.println(ex.getFeedback());
        fail("Class did not compile");
      } else if (clazz.getClassStatement() != null
          && (clazz.getClassStatement().hasParseExceptions()
          || clazz.getClassStatement().hasParseIssues() || clazz
          .getClassStatement().hasParseWarnings())) {
        ParseResultsException ex = new ParseResultsException(clazz
            .getClassStatement());
        System.out.println(ex.getFeedback());
        assertFalse(clazz.getClassStatement().hasParseExceptions());
      }

      return clazz;
    }
  }
