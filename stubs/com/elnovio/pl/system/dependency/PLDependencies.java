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

  public static StartableService getStartableService() {
    return _startableService;
  }

  public static PluginConfig getPluginConfig() {
    return _pluginConfig;
  }

  public static ExtensionInterfacesManager getExtensionInterfacesManager() {
    return _extensionInterfacesManager;
  }

  public static QPlexor getQPlexor() {
    return _qPlexor;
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
}
