// Stand-in for the platform server's run level table: it moves the server through the run levels one at a
// time, tells the callbacks before and after each change and starts the platform's stand-in dependencies
// and the database (the configured one, see DBInfo.getDBInfo()) when ELNOVIO_STARTUP is entered (stopping them
// again when it is left); the system configuration in place then is started when NODAEMONS is entered.
package com.elnovio.pl.system.server;

import com.elnovio.pl.domain.community.impl.UserFinderImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.CommonDependenciesImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.dependency.StartableServiceImpl;
import com.elnovio.pl.system.extension.ExtensionInterfacesManagerImpl;
import com.elnovio.pl.system.integration.plugins.PluginConfigImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.qplexor.QPlexorImpl;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.service.context.ServiceTokenManagerImpl;
import com.elnovio.pl.system.util.SystemClockImpl;
import com.elnovio.pl.web.config.loader.CompiledPCFMap;
import com.elnovio.pl.web.config.service.PCFServiceImpl;

import gw.api.system.server.Runlevel;
import gw.pl.exception.GWLifecycleException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InitTab {
  /** The system property with the ordinal of the run level the server starts at. */
  public static final String STARTING_RUNLEVEL_PROPERTY = "server.runlevel";

  private static InitTab _instance;
  private static final List<InitTabCallback> _callbacks = new ArrayList<InitTabCallback>();
  private static boolean _usingServletContainer;

  private volatile Runlevel _runlevel = Runlevel.NONE;
  private final ArrayList<Startable> _startedDependencies = new ArrayList<Startable>();

  public static synchronized InitTab getInstance() {
    if (_instance == null) {
      _instance = new InitTab();
    }
    return _instance;
  }

  public static synchronized boolean isInitialized() {
    return _instance != null;
  }

  public synchronized Runlevel getRunLevel() {
    return _runlevel;
  }

  public Runlevel getRunLevelNoLock() {
    return _runlevel;
  }

  public static Runlevel getStartingRunlevel() {
    String ordinal = System.getProperty(STARTING_RUNLEVEL_PROPERTY);
    return ordinal == null ? Runlevel.MULTIUSER : Runlevel.values()[Integer.parseInt(ordinal)];
  }

  public static boolean isUsingServletContainer() {
    return _usingServletContainer;
  }

  /** Called by the web application when it starts in a servlet container. */
  public void startInServletContainer() throws GWLifecycleException {
    _usingServletContainer = true;
    setRunLevel(getStartingRunlevel());
  }

  /** Called by the web application when the servlet container stops it. */
  public void stopInServletContainer() throws GWLifecycleException {
    try {
      setRunLevel(Runlevel.NONE);
    } finally {
      _usingServletContainer = false;
    }
  }

  public void startOutsideServletContainer() throws GWLifecycleException {
    setRunLevel(getStartingRunlevel());
  }

  public static synchronized void addCallback(InitTabCallback callback) {
    _callbacks.add(callback);
  }

  public static synchronized void removeCallback(InitTabCallback callback) {
    _callbacks.remove(callback);
  }

  private static synchronized List<InitTabCallback> callbacks() {
    List<InitTabCallback> callbacks = new ArrayList<InitTabCallback>(_callbacks);
    Collections.sort(callbacks);
    return callbacks;
  }

  public ArrayList<Startable> getStartedDependencies() {
    return _startedDependencies;
  }

  public synchronized void setRunLevel(Runlevel target) throws GWLifecycleException {
    while (_runlevel.isEarlier(target)) {
      Runlevel next = Runlevel.values()[_runlevel.ordinal() + 1];
      for (InitTabCallback callback : callbacks()) {
        callback.beforeEnterRunlevel(next);
      }
      if (next == Runlevel.ELNOVIO_STARTUP) {
        startDependencies();
      } else if (next == Runlevel.NODAEMONS) {
        startSystemConfiguration();
      }
      _runlevel = next;
      PLLoggerCategory.SERVER_RUNLEVEL.info("Server entered run level " + next);
      for (InitTabCallback callback : callbacks()) {
        callback.afterEnterRunlevel(next);
      }
    }
    while (_runlevel.isLater(target)) {
      Runlevel leaving = _runlevel;
      for (InitTabCallback callback : callbacks()) {
        callback.beforeLeaveRunlevel(leaving);
      }
      if (leaving == Runlevel.ELNOVIO_STARTUP) {
        stopDependencies();
      }
      _runlevel = Runlevel.values()[leaving.ordinal() - 1];
      PLLoggerCategory.SERVER_RUNLEVEL.info("Server left run level " + leaving);
      for (InitTabCallback callback : callbacks()) {
        callback.afterLeaveRunlevel(leaving);
      }
    }
  }

  /**
   * The platform's own services, where a test has not put others in their place, then the start of the clock.
   */
  private void startDependencies() throws GWLifecycleException {
    if (PLDependencies.getSystemClock() == null) {
      SystemClockImpl.init();
    }
    if (PLDependencies.getUserFinder() == null) {
      UserFinderImpl.init();
    }
    if (PLDependencies.getServiceTokenManager() == null) {
      ServiceTokenManagerImpl.init();
    }
    if (PLDependencies.getCommonDependencies() == null) {
      // the server's database, which its queries and loads read, holds the default root group
      DefaultDataEntitySource database = new DefaultDataEntitySource();
      PLDependencies.setCommonDependencies(new CommonDependenciesImpl(database));
      PLDependencies.setQueryHelper(database);
    }
    if (PLDependencies.getPCFService() == null) {
      // The stand-in web application's pages come with no PCF files.
      PLDependencies.setPCFService(new PCFServiceImpl(CompiledPCFMap::new));
    }
    if (PLDependencies.getStartableService() == null) {
      PLDependencies.setStartableService(new StartableServiceImpl());
    }
    if (PLDependencies.getPluginConfig() == null) {
      PLDependencies.setPluginConfig(new PluginConfigImpl());
    }
    if (PLDependencies.getExtensionInterfacesManager() == null) {
      PLDependencies.setExtensionInterfacesManager(new ExtensionInterfacesManagerImpl());
    }
    if (PLDependencies.getSuperUserIdentifier() == null) {
      com.elnovio.pl.system.security.impl.SuperUserIdentifierImpl.init();
    }
    if (PLDependencies.getMetadataChecksumCalculator() == null) {
      com.elnovio.pl.metadata.checksum.MetadataChecksumCalculatorImpl.init();
    }
    if (PLDependencies.getQPlexor() == null) {
      PLDependencies.setQPlexor(new QPlexorImpl());
    }
    if (PLDependencies.getServerMode() == null) {
      ServerModeImpl.init();
    }
    if (PLDependencies.getWebServices() == null) {
      com.elnovio.pl.system.webservices.WebServices.init();
    }
    for (Startable dependency : Collections.<Startable>singletonList(PLDependencies.getSystemClock())) {
      try {
        dependency.start();
      } catch (Exception e) {
        throw new GWLifecycleException("Could not start " + dependency, e);
      }
      _startedDependencies.add(dependency);
    }
    DatabaseDependencies.getDatabase().start();
  }

  private void startSystemConfiguration() throws GWLifecycleException {
    SystemConfiguration configuration = ServerDependencies.getSystemConfiguration();
    if (configuration != null) {
      try {
        configuration.start();
      } catch (Exception e) {
        throw new GWLifecycleException("Could not start " + configuration, e);
      }
    }
  }

  private void stopDependencies() throws GWLifecycleException {
    DatabaseDependencies.getDatabase().stop();
    for (int i = _startedDependencies.size() - 1; i >= 0; i--) {
      try {
        _startedDependencies.get(i).stop();
      } catch (Exception e) {
        throw new GWLifecycleException("Could not stop " + _startedDependencies.get(i), e);
      }
    }
    _startedDependencies.clear();
  }

  /** Waits until the server has reached ELNOVIO_STARTUP (the platform's services and the database are up). */
  public void waitForElnovioStartupRunLevel() {
    while (getRunLevelNoLock().isEarlier(Runlevel.ELNOVIO_STARTUP)) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  public static boolean isRunningTests() {
    return Boolean.getBoolean("server.running.tests");
  }

  public static boolean isRunningTestsInHarness() {
    return Boolean.getBoolean("server.running.tests.in.harness");
  }

  public static boolean isRunningTestsInSuite() {
    return Boolean.getBoolean("server.running.tests.in.suite");
  }
}
