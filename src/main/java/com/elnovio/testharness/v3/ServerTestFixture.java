package com.elnovio.testharness.v3;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elnovio.api.contact.AddressConfigBuilder;
import com.elnovio.pl.config.service.ConfigService;
import com.elnovio.pl.domain.assignment.AssignmentEngine;
import com.elnovio.pl.domain.contact.AddressConfiguration;
import com.elnovio.pl.domain.contact.impl.MutableAddressConfigurationImpl;
import com.elnovio.pl.domain.geodata.zone.config.MutableZoneConfigurationImpl;
import com.elnovio.pl.domain.geodata.zone.config.ZoneConfiguration;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.cluster.impl.ClusterChannelImpl;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration;
import com.elnovio.pl.system.integration.messaging.config.TestingMessagingConfigurationImpl;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.integration.plugins.PluginDefGosu;
import com.elnovio.pl.system.integration.plugins.PluginDefJava;
import com.elnovio.pl.system.integration.plugins.PluginDefMock;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.ServerMode;
import com.elnovio.pl.system.server.ServerModeMock;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.pl.system.validation.ValidationManager;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.testharness.DatabaseTransactionUtil;
import com.elnovio.testharness.db.DBResetTool;
import com.elnovio.testharness.mock.AssignmentEngineMock;
import com.elnovio.testharness.mock.SystemClockMock;
import com.elnovio.testharness.mock.ValidationManagerMock;

import entity.User;

import gw.api.geodata.zone.ZoneConfigBuilder;
import gw.api.startable.IStartablePlugin;
import gw.api.startable.StartablePluginCallbackHandler;
import gw.api.startable.StartablePluginState;
import gw.api.system.ParameterKey;
import gw.api.test.TestClass;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.testharness.v3.PLServerTestEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Test fixture that swaps server dependencies (config, clock, plugins, mode and others) for
 * mutable or mock versions and puts the originals back in afterClass. The saved originals are
 * static, so they are shared by every fixture instance in the JVM, and only the first override of
 * each kind records the value to restore.
 */
public class ServerTestFixture {

  private static SystemConfiguration _originalSystemConfig;
  private static SystemClock _originalSystemClock;
  private static Map<String, PluginDef> _plugins;
  private static ServerMode _originalServerMode;
  private static ZoneConfiguration _originalZoneConfig;
  private static AddressConfiguration _originalAddressConfig;
  private static MessagingConfiguration _originalMessagingConfig;
  private static TestClass _testClass;
  private static ValidationManager _originalValidationManager;
  private static AssignmentEngine _originalAssignmentEngine;
  private static ConfigService _originalConfigService;

  /**
   * Constructs a server test fixture for the given test class.
   */
  public ServerTestFixture(TestClass testClass)
  {
    // This writes a static field, so constructing a second fixture changes what getTestClass
    // returns for every instance.
    _testClass = testClass;
  }

  /**
   * This method returns the currently executing test class.
   *
   * @return A {@link gw.api.test.TestClass} object corresponding to the current test.
   */
  public TestClass getTestClass(){
    return _testClass;
  }

  /**
   * Called before any tests in this ServerTestFixture instance are run.
   */
  public void beforeClass()
  {
  }

  /**
   * Called after all tests in this ServerTestFixture instance are run.
   */
  public void afterClass() throws Exception
  {
    // Each restore step is skipped when nothing was overridden, so calling this when no override
    // was made leaves all dependencies untouched.
    restoreSystemConfig();
    restoreSystemClock();
    restorePlugins();
    restoreServerMode();
    restoreZoneConfig();
    restoreAddressConfig();
    restoreMessagingConfig();
    restoreValidationManager();
    restoreAssignmentEngine();
    restoreConfigService();
  }

  private void restoreAddressConfig() {
    if (_originalAddressConfig != null) {
      PLDependencies.setAddressConfiguration(_originalAddressConfig);
      _originalAddressConfig = null;
    }
  }

  private void restoreZoneConfig() {
    if (_originalZoneConfig != null) {
      PLDependencies.setZoneConfiguration(_originalZoneConfig);
      _originalZoneConfig = null;
    }
  }

  private void restoreMessagingConfig() {
    if (_originalMessagingConfig != null) {
      PLDependencies.setMessagingConfiguration(_originalMessagingConfig);
      _originalMessagingConfig = null;
    }
  }

  private void restoreServerMode() {
    if (_originalServerMode != null) {
      PLDependencies.setServerMode(_originalServerMode);
      _originalServerMode = null;
    }
  }

  /**
   * Puts back every plugin definition that registerPlugin replaced. A name whose saved value is
   * null had no definition before, so it is only removed.
   */
  public static void restorePlugins() throws Exception {
    if (_plugins != null) {
      PluginConfig config = PLDependencies.getPluginConfig();
      for (Map.Entry<String, PluginDef> entry : _plugins.entrySet()) {
        config.removePluginDef(entry.getKey());
        // A null value means the name was not registered before the test, so re-adding it would be
        // wrong.
        if (entry.getValue() != null)
        {
          config.addPluginDef(entry.getValue());
        }
      }
      _plugins = null;
    }
  }

  public static void restoreSystemClock()
  {
    if (_originalSystemClock != null)
    {
      PLDependencies.setSystemClock(InternalMethods.asSystemClockInternal(_originalSystemClock));
      _originalSystemClock = null;
    }
  }

  public void restoreSystemConfig()
  {
    if (_originalSystemConfig != null)
    {
      ServerDependencies.setSystemConfiguration(_originalSystemConfig);
      _originalSystemConfig = null;
    }
  }

  /**
   * Unlike the other restore steps this one keeps the saved original, so later restores reinstall
   * the same manager and setUpMockValidationManager will not capture the mock as the original.
   */
  private void restoreValidationManager() {
    if (_originalValidationManager != null) {
      PLDependencies.setValidationManager(_originalValidationManager);
    }
  }

  /**
   * The saved original engine is kept after restoring, as with the validation manager.
   */
  private void restoreAssignmentEngine() {
    if (_originalAssignmentEngine != null) {
      PLDependencies.setAssignmentEngine(_originalAssignmentEngine);
    }
  }

  /**
   * Called before each test method is run on this ServerTestFixture instance.
   */
  public void beforeMethod() throws Exception
  {

  }

  /**
   * Called after each test method is run on this ServerTestFixture instance.
   *
   * @param possibleException An exception that the test method threw, if any.
   */
  public void afterMethod(Throwable possibleException)
  {
    PCFVerificationContextImpl.destroyContext();
    ((ClusterChannelImpl) ServerDependencies.getClusterChannel()).flush();
  }

  /**
   * If the current user has not been set, this method sets it to the superuser.
   */
  public void setUpCurrentUserIfNecessary()
  {
    // The superuser token is set up again when either the token or the user it resolves to is
    // missing.
    if( PLDependencies.getCommonDependencies().getServiceToken() == null ||
        PLDependencies.getCommonDependencies().getCurrentUser() == null )
    {
      setCurrentUserToSuperUser();
    }
  }

  /**
   * This method sets up the current user to the superuser.
   */
  public void setCurrentUserToSuperUser(){
    // All tests need a current user in the test context.  This method puts the default
    // current user (the superuser) in the test context.
    User user = PLDependencies.getUserFinder().findByCredentialName("su");
    // Throws a NullPointerException if no user with credential name "su" exists.
    Key superuserId = user.getID();
    PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(superuserId));
  }

  /**
   * Uses {@link gw.testharness.v3.PLServerTestEnvironment#restoreDBFromBackup} in order to restore the testing database from the backup.
   */
  public static void restoreDBFromBackup(){
    PLServerTestEnvironment.restoreDBFromBackup(null);
  }

  /**
   * This method re-creates the database, as well as flushing out all the data
   * cached in the various src/main objects.
   */
  public void recreateDB(){
    long before = System.currentTimeMillis();

    // In order to get things in a clean state, all the abstract caches need to be cleared too.  This is done by
    // stopping any dependencies that rely on cached data rather than the DB itself and restarting them again
    // after its re-created.

    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping dependencies that cache data");

    // Dependencies are stopped in reverse start order so that each one stops before the ones it
    // was started after.
    ArrayList<Startable> startedDependencies = InitTab.getInstance().getStartedDependencies();
    for( int i=startedDependencies.size()-1; i>=0; --i ){
      Startable dep = startedDependencies.get(i);
      // Only dependencies marked ImInUrData are restarted; the rest keep running across the
      // database rebuild.
      if( dep instanceof ImInUrData ){
        try{
          dep.stop();
        }
        catch( Exception e ){
          // Checked exceptions are wrapped, so one failing stop aborts the rebuild and leaves the
          // remaining dependencies running.
          throw new RuntimeException(e);
        }
      }
    }

    DBResetTool.getDBResetTool().recreateDatabase();

    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting dependencies that cache data");

    // Restart follows the original start order so that each dependency finds the ones it needs
    // already running.
    for( Startable dep : startedDependencies ){
      if( dep instanceof ImInUrData ){
        try{
          dep.start();
        }
        catch( Exception e ){
          throw new RuntimeException(e);
        }
      }
    }

    // Snapshots the fresh database only after the caches have been refilled from it.
    DBResetTool.getDBResetTool().saveDatabaseToShadowTables();

    long after = System.currentTimeMillis();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Restarted dependencies and re-created database in " + (after-before) + "ms");
  }

  /**
   * This method executes the runnable in the test case transaction.
   * @param runnable The runnable to run in the test case transaction.
   * @return A {@link ChangedBeans} object corresponding to the newly-changed beans, if any.
   */
  public ChangedBeans executeInTx(GWRunnable runnable){
    ChangedBeans changedBeans;

    try{
      changedBeans = ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(runnable));
    }
    catch( TransactionException e ){
      // Callers get an unchecked exception that keeps the transaction failure's message and cause.
      throw new RuntimeException(e.getMessage(), e);
    }

    return changedBeans;
  }

  /**
   * This method executes the block in the test case transaction.
   * @param block The transaction for the test case to run.
   * @return A {@link ChangedBeans} object corresponding to the newly-changed beans, if any.
   */
  public ChangedBeans executeInTx(Transaction block){
    ChangedBeans changed;
    try{
      changed = DatabaseTransactionUtil.executeInTx(block);
    }
    catch( Exception e ){
      throw new RuntimeException(e);
    }
    return changed;
  }

  /**
   * This method sets the system configuration to a mutable implementation of itself.
   */
  public void setUpMutableSystemConfig()
  {
    // Only allow this to be set up once, because all subsequent calls will
    // return the mutable implementation.
    if( _originalSystemConfig == null )
    {
      _originalSystemConfig = ServerDependencies.getSystemConfiguration();
      MutableSystemConfigurationImpl.init();
    }
  }

  /**
   * This method sets the system parameter corresponding to the given key to the given value.
   * @param key The key corresponding to the configuration parameter to change.
   * @param value The new value for the configuration parameter.
   */
  public <T> void setSystemConfigParameter(ParameterKey<T> key, T value)
  {
    // Switches to the mutable configuration on first use, because only that implementation accepts
    // parameter changes.
    if (!(ServerDependencies.getSystemConfiguration() instanceof MutableSystemConfigurationImpl))
    {
      setUpMutableSystemConfig();
    }

    ServerDependencies.getSystemConfiguration().setParameterValue(key, value);
  }

  /**
   * This method sets the system clock to a mock clock, if it isn't already.
   */
  public static void setUpMutableSystemClock()
  {
    if( _originalSystemClock == null ){
      _originalSystemClock = PLDependencies.getSystemClock();
      SystemClockMock.init();
    }
  }

  /**
   * This method sets the server mode to production mode, if it isn't already.
   */
  public void setProductionMode() {
    if (_originalServerMode == null) {
      _originalServerMode = PLDependencies.getServerMode();
      ServerModeMock.initInProductionMode();
    }
  }

  /**
   * This method overrides the address config with the one given.
   * @param configBuilder The address configuration builder to use as the basis for the new configuration.
   */
  public void useAddressConfig(AddressConfigBuilder configBuilder) {
    MutableAddressConfigurationImpl mutableAddressConfig;
    AddressConfiguration addressConfig = PLDependencies.getAddressConfiguration();
    // A repeat call reuses the mutable configuration already installed, so the original saved on
    // the first call is not overwritten with it.
    if (addressConfig instanceof MutableAddressConfigurationImpl) {
      mutableAddressConfig = (MutableAddressConfigurationImpl) addressConfig;
    }
    else {
      mutableAddressConfig = new MutableAddressConfigurationImpl();
      _originalAddressConfig = addressConfig;
      PLDependencies.setAddressConfiguration(mutableAddressConfig);
    }
    mutableAddressConfig.setConfig(configBuilder.build());
  }

  /**
   * This method overrides the zone configuration with the one given.
   * @param configBuilder The zone configuration builder to use as the basis for the new configuration.
   */
  public void useZoneConfig(ZoneConfigBuilder configBuilder) {
    MutableZoneConfigurationImpl mutableZoneConfig;
    ZoneConfiguration zoneConfig = PLDependencies.getZoneConfiguration();
    if (zoneConfig instanceof MutableZoneConfigurationImpl) {
      mutableZoneConfig = (MutableZoneConfigurationImpl) zoneConfig;
    }
    else {
      mutableZoneConfig = new MutableZoneConfigurationImpl();
      _originalZoneConfig = zoneConfig;
      PLDependencies.setZoneConfiguration(mutableZoneConfig);
    }
    mutableZoneConfig.setConfig(configBuilder.build());
  }

  /**
   *  This method overrides the messaging configuration with the one given.
   * @param configString The messaging configuration metatext to use as the basis for the new configuration.
   */
  public void useMessagingConfig(String configString) throws Exception {
    // Only the first override saves the original, but every call builds and starts a new
    // configuration from the text.
    if (_originalMessagingConfig == null) {
      _originalMessagingConfig = PLDependencies.getMessagingConfiguration();
    }
    TestingMessagingConfigurationImpl config = new TestingMessagingConfigurationImpl(configString);
    // The configuration is started before it is installed, so it is never visible in an unstarted
    // state.
    config.start();
    PLDependencies.setMessagingConfiguration(config);
  }

  /**
   * This method sets up a mock validation manager.
   */
  public void setUpMockValidationManager() {
    if (_originalValidationManager == null) {
      _originalValidationManager = PLDependencies.getValidationManager();
    }
    ValidationManagerMock.init();
  }

  /**
   * This method sets up a mock assignment engine.
   */
  public void setUpMockAssignmentEngine() {
    if (_originalAssignmentEngine == null) {
      _originalAssignmentEngine = PLDependencies.getAssignmentEngine();
    }
    AssignmentEngineMock.init();
  }

  public void useConfigService(ConfigService instance) {
    // A null service is rejected up front, because restoreConfigService treats a null saved value
    // as "nothing to restore".
    Preconditions.checkNotNull(instance);
    if (_originalConfigService == null) {
      _originalConfigService = PLDependencies.getConfigService();
    }
    PLDependencies.setConfigService(instance);
  }

  public void restoreConfigService() {
    if (_originalConfigService != null) {
      PLDependencies.setConfigService(_originalConfigService);
    }
  }

  public static <I extends InternalPlugin, T extends I> void registerPlugin(Class<I> pluginInterface, Class<T> pluginImplClass)
  {
    registerPlugin(pluginInterface, pluginImplClass, Collections.<String, String>emptyMap());
  }

  public static <I extends InternalPlugin, T extends I> void registerPlugin(Class<I> pluginInterface, Class<T> pluginImplClass, Map<String, String> params)
  {
    registerPlugin(pluginInterface.getSimpleName(), pluginInterface, pluginImplClass, params);
  }

  public static <I extends InternalPlugin, T extends I> void registerPlugin(String name, Class<I> pluginInterface, Class<T> pluginImplClass, Map<String, String> params)
  {
    IJavaClassInfo backingClassInfo = JavaTypes.getSystemType(pluginInterface).getBackingClassInfo();
    // The Java plugin is registered under the shared environment with no extra settings.
    PluginDef pluginDefJava = PluginDefJava.newJavaPluginDef(name, backingClassInfo, pluginImplClass.getName(), makeHashMap(params), "shared", new String[0]);
    registerPlugin(name, pluginDefJava);
  }

  public static <T extends InternalPlugin> void registerPlugin(Class<T> pluginInterface, T implementation)
  {
    registerPlugin(pluginInterface.getSimpleName(), pluginInterface, implementation);
  }

  public static <T extends InternalPlugin> void registerPlugin(String name, Class<T> pluginInterface, T implementation)
  {
    PluginDef newPluginDef = new PluginDefMock(name, pluginInterface, implementation);
    registerPlugin(name, newPluginDef);
  }

  public static void registerPlugin(Class<? extends InternalPlugin> pluginInterface, String gosuClass)
  {
    registerPlugin(pluginInterface, gosuClass, Collections.<String, String>emptyMap());
  }

  public static void registerPlugin(Class<? extends InternalPlugin> pluginInterface, String gosuClass, Map<String, String> params)
  {
    registerPlugin(pluginInterface.getSimpleName(), pluginInterface, gosuClass, params);
  }

  public static void registerPlugin(String name, Class<? extends InternalPlugin> pluginInterface, String gosuClass, Map<String, String> params)
  {
    IJavaClassInfo backingClassInfo = JavaTypes.getSystemType(pluginInterface).getBackingClassInfo();
    PluginDef pluginDefGosu = PluginDefGosu.newGosuPluginDef(backingClassInfo, gosuClass, makeHashMap(params), new String[0]);
    registerPlugin(name, pluginDefGosu);
  }

  public static void registerPlugin(Class<? extends InternalPlugin> pluginInterface, IType implType)
  {
    registerPlugin(pluginInterface, implType, Collections.<String, String>emptyMap());
  }

  public static void registerPlugin(Class<? extends InternalPlugin> pluginInterface, IType implType, Map<String, String> params)
  {
    registerPlugin(pluginInterface.getSimpleName(), pluginInterface, implType, params);
  }

  public static <I extends InternalPlugin> void registerPlugin(String name, Class<I> pluginInterface, IType implType, Map<String, String> params)
  {
    if (implType instanceof IJavaType)
    {
      // Java-backed types register by class; asSubclass throws ClassCastException if the type does
      // not implement the interface.
      registerPlugin(name, pluginInterface, ((IJavaType) implType).getBackingClass().asSubclass(pluginInterface), params);
    }
    else {
      registerPlugin(name, pluginInterface, implType.getName(), params);
    }
  }

  public static void registerPlugin(Class<? extends InternalPlugin> pluginInterface, PluginDef newPluginDef)
  {
    registerPlugin(pluginInterface.getSimpleName(), newPluginDef);
  }

  public static void registerPlugin(String name, PluginDef newPluginDef)
  {
    if (_plugins == null)
    {
      _plugins = new HashMap<String, PluginDef>();
    }
    PluginConfig config = PLDependencies.getPluginConfig();
    // Only the first registration under a name records the previous definition (possibly null), so
    // restorePlugins returns to the state before the test and not to an earlier override.
    if (!_plugins.containsKey(name))
    {
      _plugins.put(name, config.getPluginDef(name));
    }
    config.addPluginDef(newPluginDef);
  }

  /**
   * Starts the plugin with a stub callback handler that drops log output, does nothing in the
   * execute methods, and keeps state only in memory.
   */
  public static void startPlugin(Class<? extends IStartablePlugin> pluginInterface)
  {
    try
    {
      IStartablePlugin plugin = (IStartablePlugin) PLDependencies.getPluginConfig().getPlugin(pluginInterface);
      plugin.start(new StartablePluginCallbackHandler()
      {
        public StartablePluginState _state;

        public void log(String message)
        {
        }

        public void logStart(String name)
        {
        }

        public void logStop(String name)
        {
        }

        public StartablePluginState getState(StartablePluginState defaultState)
        {
          // Until setState has been called, the caller's default is returned.
          return _state == null ? defaultState : _state;
        }

        public StartablePluginState getState()
        {
          return _state;
        }

        public void setState(Bundle bundle, StartablePluginState state)
        {
          _state = state;
        }

        public void execute(GWRunnable block) throws Exception
        {
        }

        public void execute(GWRunnable block, User user) throws Exception
        {
        }

        public void execute(GWRunnable block, String username) throws Exception
        {
        }

      }, false);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the caller's map itself when it is already a HashMap, so later changes on either side
   * affect the plugin definition. A null map becomes an empty one.
   */
  private static HashMap<String, String> makeHashMap(Map<String, String> params)
  {
    HashMap<String, String> result;
    if (params == null)
    {
      result = Maps.newHashMap();
    }
    else if (params instanceof HashMap)
    {
      result = (HashMap<String, String>) params;
    }
    else
    {
      result = Maps.newHashMap(params);
    }
    return result;
  }
}
