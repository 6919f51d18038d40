// Stand-in for the platform layer's registry of dependencies: one holder per service; a setter fails while the
// lock policy is locked.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.document.DocumentFinder;
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculator;
import com.elnovio.pl.system.batchprocessing.BatchProcessManager;
import com.elnovio.pl.system.bundle.validation.ValidatableBeanSorter;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.encryption.EncryptionManager;
import com.elnovio.pl.system.extension.ExtensionInterfacesManager;
import com.elnovio.pl.system.integration.messaging.DestinationManager;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.pl.system.qplexor.QPlexor;
import com.elnovio.pl.system.server.ServerMode;
import com.elnovio.pl.system.service.context.ServiceTokenManager;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.pl.web.config.service.PCFService;
import com.elnovio.pl.web.navigator.QuickjumpConfig;
import com.elnovio.pl.web.template.WebTemplateRenderer;

import gw.pl.util.internal.DependenciesBase;

public class PLDependencies extends DependenciesBase {
  private static CommonDependencies _commonDependencies;
  private static DocumentFinder _documentFinder;
  private static SystemClock _systemClock;
  private static UserFinder _userFinder;
  private static ServiceTokenManager _serviceTokenManager;
  private static ServerMode _serverMode;
  private static PCFService _pcfService;
  private static QuickjumpConfig _quickjumpConfig;
  private static WebTemplateRenderer _webTemplateRenderer;
  private static StartableService _startableService;
  private static PluginConfig _pluginConfig;
  private static ExtensionInterfacesManager _extensionInterfacesManager;
  private static QPlexor _qPlexor;
  private static ValidatableBeanSorter _validatableBeanSorter;
  private static MetadataChecksumCalculator _metadataChecksumCalculator;
  private static Languages _languages;
  private static GlobalCache _globalCache;
  private static DestinationManager _destinationManager;
  private static BatchProcessManager _batchProcessManager;
  private static EncryptionManager _encryptionManager;

  public static CommonDependencies getCommonDependencies() {
    return _commonDependencies;
  }

  public static void setCommonDependencies(CommonDependencies commonDependencies) {
    _commonDependencies = checkUnlocked(commonDependencies);
  }

  public static SystemClock getSystemClock() {
    return _systemClock;
  }

  public static void setSystemClock(SystemClock systemClock) {
    _systemClock = checkUnlocked(systemClock);
  }

  public static UserFinder getUserFinder() {
    return _userFinder;
  }

  public static void setUserFinder(UserFinder userFinder) {
    _userFinder = checkUnlocked(userFinder);
  }

  public static ServiceTokenManager getServiceTokenManager() {
    return _serviceTokenManager;
  }

  public static void setServiceTokenManager(ServiceTokenManager serviceTokenManager) {
    _serviceTokenManager = checkUnlocked(serviceTokenManager);
  }

  public static ServerMode getServerMode() {
    return _serverMode;
  }

  public static void setServerMode(ServerMode serverMode) {
    _serverMode = checkUnlocked(serverMode);
  }

  public static PCFService getPCFService() {
    return _pcfService;
  }

  public static void setPCFService(PCFService pcfService) {
    _pcfService = checkUnlocked(pcfService);
  }

  public static QuickjumpConfig getQuickjumpConfig() {
    return _quickjumpConfig;
  }

  public static void setQuickjumpConfig(QuickjumpConfig quickjumpConfig) {
    _quickjumpConfig = checkUnlocked(quickjumpConfig);
  }

  public static WebTemplateRenderer getWebTemplateRenderer() {
    return _webTemplateRenderer;
  }

  private static com.elnovio.pl.system.service.GWEnvironment _environment;

  /** The environment of this server, from the system properties unless a test put another in its place. */
  public static synchronized com.elnovio.pl.system.service.GWEnvironment getEnvironment() {
    if (_environment == null) {
      _environment = new com.elnovio.pl.system.service.GWEnvironmentImpl();
    }
    return _environment;
  }

  public static synchronized void setEnvironment(com.elnovio.pl.system.service.GWEnvironment environment) {
    _environment = environment;
  }

  public static StartableService getStartableService() {
    return _startableService;
  }

  public static void setStartableService(StartableService startableService) {
    _startableService = startableService;
  }

  public static PluginConfig getPluginConfig() {
    return _pluginConfig;
  }

  public static void setPluginConfig(PluginConfig value) {
    _pluginConfig = value;
  }

  public static ExtensionInterfacesManager getExtensionInterfacesManager() {
    return _extensionInterfacesManager;
  }

  public static void setExtensionInterfacesManager(ExtensionInterfacesManager value) {
    _extensionInterfacesManager = value;
  }

  public static QPlexor getQPlexor() {
    return _qPlexor;
  }

  public static void setQPlexor(QPlexor value) {
    _qPlexor = value;
  }

  public static ValidatableBeanSorter getValidatableBeanSorter() {
    return _validatableBeanSorter;
  }

  public static MetadataChecksumCalculator getMetadataChecksumCalculator() {
    return _metadataChecksumCalculator;
  }

  public static Languages getLanguages() {
    return _languages;
  }

  public static GlobalCache getGlobalCache() {
    return _globalCache;
  }

  public static DestinationManager getDestinationManager() {
    return _destinationManager;
  }

  public static BatchProcessManager getBatchProcessManager() {
    return _batchProcessManager;
  }

  public static EncryptionManager getEncryptionManager() {
    return _encryptionManager;
  }

  public static DocumentFinder getDocumentFinder() {
    return _documentFinder;
  }

  public static void setDocumentFinder(DocumentFinder documentFinder) {
    _documentFinder = checkUnlocked(documentFinder);
  }

  private static com.elnovio.pl.system.database.query.impl.QueryHelper _queryHelper;

  public static com.elnovio.pl.system.database.query.impl.QueryHelper getQueryHelper() {
    return _queryHelper;
  }

  public static void setQueryHelper(com.elnovio.pl.system.database.query.impl.QueryHelper value) {
    _queryHelper = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.query.CoreFinder<entity.KeyableBean> _coreFinder;

  public static com.elnovio.pl.system.query.CoreFinder<entity.KeyableBean> getCoreFinder() {
    return _coreFinder;
  }

  public static void setCoreFinder(com.elnovio.pl.system.query.CoreFinder<entity.KeyableBean> value) {
    _coreFinder = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.security.GWSecurityManager _gWSecurityManager;

  public static com.elnovio.pl.system.security.GWSecurityManager getGWSecurityManager() {
    return _gWSecurityManager;
  }

  public static void setGWSecurityManager(com.elnovio.pl.system.security.GWSecurityManager value) {
    _gWSecurityManager = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.community.OrganizationFinder _organizationFinder;

  public static com.elnovio.pl.domain.community.OrganizationFinder getOrganizationFinder() {
    return _organizationFinder;
  }

  public static void setOrganizationFinder(com.elnovio.pl.domain.community.OrganizationFinder value) {
    _organizationFinder = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.security.PermissionCache _permissionCache;

  public static com.elnovio.pl.system.security.PermissionCache getPermissionCache() {
    return _permissionCache;
  }

  public static void setPermissionCache(com.elnovio.pl.system.security.PermissionCache value) {
    _permissionCache = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.security.SuperUserIdentifier _superUserIdentifier;

  public static com.elnovio.pl.system.security.SuperUserIdentifier getSuperUserIdentifier() {
    return _superUserIdentifier;
  }

  public static void setSuperUserIdentifier(com.elnovio.pl.system.security.SuperUserIdentifier value) {
    _superUserIdentifier = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.community.UserGroupCache _userGroupCache;

  public static com.elnovio.pl.domain.community.UserGroupCache getUserGroupCache() {
    return _userGroupCache;
  }

  public static void setUserGroupCache(com.elnovio.pl.domain.community.UserGroupCache value) {
    _userGroupCache = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.validation.ValidationManager _validationManager;

  public static com.elnovio.pl.system.validation.ValidationManager getValidationManager() {
    return _validationManager;
  }

  public static void setValidationManager(com.elnovio.pl.system.validation.ValidationManager value) {
    _validationManager = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.assignment.AssignmentEngine _assignmentEngine;

  public static com.elnovio.pl.domain.assignment.AssignmentEngine getAssignmentEngine() {
    return _assignmentEngine;
  }

  public static void setAssignmentEngine(com.elnovio.pl.domain.assignment.AssignmentEngine value) {
    _assignmentEngine = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.entity.displayName.DisplayNamesLoader _displayNamesLoader;

  public static com.elnovio.pl.system.entity.displayName.DisplayNamesLoader getDisplayNamesLoader() {
    return _displayNamesLoader;
  }

  public static void setDisplayNamesLoader(com.elnovio.pl.system.entity.displayName.DisplayNamesLoader value) {
    _displayNamesLoader = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.calendar.BusinessCalendar _businessCalendar;

  public static com.elnovio.pl.system.calendar.BusinessCalendar getBusinessCalendar() {
    return _businessCalendar;
  }

  public static void setBusinessCalendar(com.elnovio.pl.system.calendar.BusinessCalendar value) {
    _businessCalendar = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.community.GroupFinder _groupFinder;

  public static com.elnovio.pl.domain.community.GroupFinder getGroupFinder() {
    return _groupFinder;
  }

  public static void setGroupFinder(com.elnovio.pl.domain.community.GroupFinder value) {
    _groupFinder = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.currency.ExchangeRatesCache _exchangeRatesCache;

  public static com.elnovio.pl.domain.currency.ExchangeRatesCache getExchangeRatesCache() {
    return _exchangeRatesCache;
  }

  public static void setExchangeRatesCache(com.elnovio.pl.domain.currency.ExchangeRatesCache value) {
    _exchangeRatesCache = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.velocity.VelocitySupport _velocitySupport;

  public static com.elnovio.pl.system.velocity.VelocitySupport getVelocitySupport() {
    return _velocitySupport;
  }

  public static void setVelocitySupport(com.elnovio.pl.system.velocity.VelocitySupport value) {
    _velocitySupport = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.contact.ContactConfiguration _contactConfiguration;

  public static com.elnovio.pl.domain.contact.ContactConfiguration getContactConfiguration() {
    return _contactConfiguration;
  }

  public static void setContactConfiguration(com.elnovio.pl.domain.contact.ContactConfiguration value) {
    _contactConfiguration = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.service.search.config.SearchConfiguration _searchConfiguration;

  public static com.elnovio.pl.system.service.search.config.SearchConfiguration getSearchConfiguration() {
    return _searchConfiguration;
  }

  public static void setSearchConfiguration(com.elnovio.pl.system.service.search.config.SearchConfiguration value) {
    _searchConfiguration = checkUnlocked(value);
  }

  public static void setGlobalCache(com.elnovio.pl.system.cache.GlobalCache value) {
    _globalCache = checkUnlocked(value);
  }

  public static void setValidatableBeanSorter(com.elnovio.pl.system.bundle.validation.ValidatableBeanSorter value) {
    _validatableBeanSorter = checkUnlocked(value);
  }

  public static void setMetadataChecksumCalculator(com.elnovio.pl.metadata.checksum.MetadataChecksumCalculator value) {
    _metadataChecksumCalculator = checkUnlocked(value);
  }

  public static void setLanguages(com.elnovio.pl.system.locale.Languages value) {
    _languages = checkUnlocked(value);
  }

  public static void setBatchProcessManager(com.elnovio.pl.system.batchprocessing.BatchProcessManager value) {
    _batchProcessManager = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.server.DefaultDataFactory _defaultDataFactory;

  public static com.elnovio.pl.system.server.DefaultDataFactory getDefaultDataFactory() {
    return _defaultDataFactory;
  }

  public static void setDefaultDataFactory(com.elnovio.pl.system.server.DefaultDataFactory value) {
    _defaultDataFactory = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.service.LocalServiceFactory _serviceFactory;

  public static com.elnovio.pl.system.service.LocalServiceFactory getServiceFactory() {
    return _serviceFactory;
  }

  public static void setServiceFactory(com.elnovio.pl.system.service.LocalServiceFactory value) {
    _serviceFactory = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.webservices.WebServices _webServices;

  public static com.elnovio.pl.system.webservices.WebServices getWebServices() {
    return _webServices;
  }

  public static void setWebServices(com.elnovio.pl.system.webservices.WebServices value) {
    _webServices = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.geodata.zone.config.ZoneConfiguration _zoneConfiguration;

  public static com.elnovio.pl.domain.geodata.zone.config.ZoneConfiguration getZoneConfiguration() {
    return _zoneConfiguration;
  }

  public static void setZoneConfiguration(com.elnovio.pl.domain.geodata.zone.config.ZoneConfiguration value) {
    _zoneConfiguration = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.contact.AddressConfiguration _addressConfiguration;

  public static com.elnovio.pl.domain.contact.AddressConfiguration getAddressConfiguration() {
    return _addressConfiguration;
  }

  public static void setAddressConfiguration(com.elnovio.pl.domain.contact.AddressConfiguration value) {
    _addressConfiguration = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration _messagingConfiguration;

  public static com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration getMessagingConfiguration() {
    return _messagingConfiguration;
  }

  public static void setMessagingConfiguration(com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration value) {
    _messagingConfiguration = checkUnlocked(value);
  }

  private static com.elnovio.pl.web.controller.WebController _webController;

  public static com.elnovio.pl.web.controller.WebController getWebController() {
    return _webController;
  }

  public static void setWebController(com.elnovio.pl.web.controller.WebController value) {
    _webController = checkUnlocked(value);
  }

  /** The navigator of the registered web controller. */
  public static com.elnovio.pl.web.navigation.Navigator getNavigator() {
    return _webController == null ? null : _webController.getNavigator();
  }

  private static com.elnovio.pl.web.controller.WebSessionFactory _webSessionFactory;

  public static com.elnovio.pl.web.controller.WebSessionFactory getWebSessionFactory() {
    return _webSessionFactory;
  }

  public static void setWebSessionFactory(com.elnovio.pl.web.controller.WebSessionFactory value) {
    _webSessionFactory = checkUnlocked(value);
  }

  private static com.elnovio.pl.web.config.PCFPrinterClassMap _pCFPrinterClassMap;

  public static com.elnovio.pl.web.config.PCFPrinterClassMap getPCFPrinterClassMap() {
    return _pCFPrinterClassMap;
  }

  public static void setPCFPrinterClassMap(com.elnovio.pl.web.config.PCFPrinterClassMap value) {
    _pCFPrinterClassMap = checkUnlocked(value);
  }

  public static void setDestinationManager(DestinationManager value) {
    _destinationManager = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.workqueue.DistributedWorkerManager _distributedWorkerManager;

  public static com.elnovio.pl.system.workqueue.DistributedWorkerManager getDistributedWorkerManager() {
    return _distributedWorkerManager;
  }

  public static void setDistributedWorkerManager(com.elnovio.pl.system.workqueue.DistributedWorkerManager value) {
    _distributedWorkerManager = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.community.SecurityZoneFinder _securityZoneFinder;

  public static com.elnovio.pl.domain.community.SecurityZoneFinder getSecurityZoneFinder() {
    return _securityZoneFinder;
  }

  public static void setSecurityZoneFinder(com.elnovio.pl.domain.community.SecurityZoneFinder value) {
    _securityZoneFinder = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.archiving.ArchiveReferenceTracker _archiveReferenceTracker;

  public static com.elnovio.pl.domain.archiving.ArchiveReferenceTracker getArchiveReferenceTracker() {
    return _archiveReferenceTracker;
  }

  public static void setArchiveReferenceTracker(com.elnovio.pl.domain.archiving.ArchiveReferenceTracker value) {
    _archiveReferenceTracker = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.integration.messaging.events.MessageGenerator _messageGenerator;

  public static com.elnovio.pl.system.integration.messaging.events.MessageGenerator getMessageGenerator() {
    return _messageGenerator;
  }

  public static void setMessageGenerator(com.elnovio.pl.system.integration.messaging.events.MessageGenerator value) {
    _messageGenerator = checkUnlocked(value);
  }

  private static com.elnovio.pl.config.service.ConfigService _configService;

  public static com.elnovio.pl.config.service.ConfigService getConfigService() {
    return _configService;
  }

  public static void setConfigService(com.elnovio.pl.config.service.ConfigService value) {
    _configService = checkUnlocked(value);
  }

  /** Drops every registered dependency (a test sets up those it needs). */
  public static void clear() {
    checkUnlocked(null);
    for (java.lang.reflect.Field field : PLDependencies.class.getDeclaredFields()) {
      if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
        try {
          field.set(null, null);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }

  private static com.elnovio.pl.domain.community.GroupUserFinder _groupUserFinder;

  public static com.elnovio.pl.domain.community.GroupUserFinder getGroupUserFinder() {
    return _groupUserFinder;
  }

  public static void setGroupUserFinder(com.elnovio.pl.domain.community.GroupUserFinder value) {
    _groupUserFinder = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.community.VacationingUsersCache _vacationingUsersCache;

  public static com.elnovio.pl.domain.community.VacationingUsersCache getVacationingUsersCache() {
    return _vacationingUsersCache;
  }

  public static void setVacationingUsersCache(com.elnovio.pl.domain.community.VacationingUsersCache value) {
    _vacationingUsersCache = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.contact.ProductSpecificContactHandler _productSpecificContactHandler;

  public static com.elnovio.pl.domain.contact.ProductSpecificContactHandler getProductSpecificContactHandler() {
    return _productSpecificContactHandler;
  }

  public static void setProductSpecificContactHandler(com.elnovio.pl.domain.contact.ProductSpecificContactHandler value) {
    _productSpecificContactHandler = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.contact.ContactFinder _contactFinder;

  public static com.elnovio.pl.domain.contact.ContactFinder getContactFinder() {
    return _contactFinder;
  }

  public static void setContactFinder(com.elnovio.pl.domain.contact.ContactFinder value) {
    _contactFinder = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.graph.DomainGraphSupport _domainGraphSupport;

  public static com.elnovio.pl.system.graph.DomainGraphSupport getDomainGraphSupport() {
    return _domainGraphSupport;
  }

  public static void setDomainGraphSupport(com.elnovio.pl.system.graph.DomainGraphSupport value) {
    _domainGraphSupport = checkUnlocked(value);
  }

  private static com.elnovio.pl.domain.geodata.zone.ZoneCache _zoneCache;

  public static com.elnovio.pl.domain.geodata.zone.ZoneCache getZoneCache() {
    return _zoneCache;
  }

  public static void setZoneCache(com.elnovio.pl.domain.geodata.zone.ZoneCache value) {
    _zoneCache = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.exim.XMLImporter _xmlImporter;

  public static com.elnovio.pl.system.exim.XMLImporter getXmlImporter() {
    return _xmlImporter;
  }

  public static void setXmlImporter(com.elnovio.pl.system.exim.XMLImporter value) {
    _xmlImporter = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.database.sequence.SequenceGenerator _sequenceGenerator;

  public static com.elnovio.pl.system.database.sequence.SequenceGenerator getSequenceGenerator() {
    return _sequenceGenerator;
  }

  public static void setSequenceGenerator(com.elnovio.pl.system.database.sequence.SequenceGenerator value) {
    _sequenceGenerator = checkUnlocked(value);
  }

  private static com.elnovio.pl.system.workflow.engine.WorkflowEngine _workflowEngine;

  public static com.elnovio.pl.system.workflow.engine.WorkflowEngine getWorkflowEngine() {
    return _workflowEngine;
  }

  public static void setWorkflowEngine(com.elnovio.pl.system.workflow.engine.WorkflowEngine value) {
    _workflowEngine = checkUnlocked(value);
  }
}
