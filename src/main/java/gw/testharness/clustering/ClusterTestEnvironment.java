/*
 * Manages, for a whole test suite, one database server and a pool of application server instances
 * handed out to cluster tests. beforeTestSuite reads the configuration from system properties and
 * starts the database on a free port. If prestarted ports are given, it seeds the free pool with
 * external servers; otherwise servers are started on demand. getServer moves an instance from the
 * free set to the used set, releaseServer moves it back, and rejecting or killing removes it from
 * both. The first startup failure or rejection is stored as a critical exception, which blocks
 * further getServer calls until it is reset.
 */
package gw.testharness.clustering;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.testharness.NetworkUtil;

import gw.testharness.v3.PLTestEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

public class ClusterTestEnvironment extends PLTestEnvironment {

  public static final String SERVER_MODE = "gw.test.cluster.server.mode";

  /**
   * These are the defaults used when the matching system property is absent, in the units their
   * names give.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT_SECS = 600;
  private static final int DEFAULT_SERVER_STARTUP_TIMEOUT_MINS = 20;
  private static final int DEFAULT_MAX_MEMORY = 2048;
  private static final boolean FAIL_FAST_IF_SERVER_CAUGHT_CRITICAL_EXCEPTION = true;


  private int _maxMemory;
  private int _serverStartupTimeout;
  private int _soTimeout;
  private String _mode;
  /**
   * Ports of prestarted servers; a non-empty collection turns off automatic server startup.
   */
  private Collection<Integer> _prestartedServers;
  private IDatabaseServer _database;
  /**
   * Instances currently handed to a test. _freeServers holds idle instances that can be reused,
   * and the methods below move instances between the two sets.
   */
  private final LinkedHashSet<ServerInstance> _usedServers = new LinkedHashSet<ServerInstance>();
  private final LinkedHashSet<ServerInstance> _freeServers = new LinkedHashSet<ServerInstance>();

  private Exception criticalServerException = null; // once set, no further servers are handed out to tests


  public void beforeTestSuite() {
    super.beforeTestSuite();
    _maxMemory = Integer.parseInt(System.getProperty("gw.test.cluster.server.max.memory", Integer.toString(DEFAULT_MAX_MEMORY)));
    _serverStartupTimeout = Integer.parseInt(System.getProperty("gw.test.cluster.server.startup.timeout", Integer.toString(DEFAULT_SERVER_STARTUP_TIMEOUT_MINS)));
    // The property is in seconds and is stored in milliseconds; the default of 600 becomes 600000.
    _soTimeout = 1000 * Integer.parseInt(System.getProperty("gw.test.cluster.socket.timeout", Integer.toString(DEFAULT_SOCKET_TIMEOUT_SECS)));
    _mode = System.getProperty(SERVER_MODE, "dev");
    String prestartedServerList = System.getProperty("gw.test.cluster.prestarted.servers");
    if (prestartedServerList == null) {
      _prestartedServers = Collections.emptyList();
    } else {
      // Whitespace around commas is tolerated, so "8080, 8081" gives ports 8080 and 8081. The
      // transform is a lazy view, so a malformed port first throws NumberFormatException when the
      // log line below joins the list.
      String[] portsStrList = prestartedServerList.split("\\s*,\\s*");
      _prestartedServers = Collections2.transform(Arrays.asList(portsStrList), new Function<String, Integer>() {
        public Integer apply(String s) {
          return Integer.valueOf(s);
        }
      });
    }
    ClusterTest.log("Cluster test environment configuration:\n\t" +
            "prestartedServers=" + Joiner.on(", ").join(_prestartedServers) + "\n\t" +
            "maxMemory=" + _maxMemory + " Mb\n\t" +
            "serverMode=" + _mode + "\n\t" +
            "serverStartupTimeout=" + _serverStartupTimeout + "\n\t" +
            "socketTimeout=" + _soTimeout + " ms");
    // Guards against beforeTestSuite running twice without afterTestSuite, which clears _database.
    if (_database != null) {
      throw new IllegalArgumentException("Database is already initialized");
    }
    _database =getDatabaseServer();
    _database.start(NetworkUtil.getFreePort());
    if (useExternalServers()) {
      ClusterTest.log("List of prestarted server ports has been provided therefore automatic server startup is disabled.");
      // Prestarted servers go into the free pool, and getServer hands them out in this order.
      for (Integer port : _prestartedServers) {
        _freeServers.add(new ExternalServer(port));
      }
    }
  }

  /**
   * Application servers are stopped before the database they use.
   */
  public void afterTestSuite() {
    stopAppServersOnly();
    _database.stop();
    _database = null;
    super.afterTestSuite();
  }

  private boolean useExternalServers() {
    return _prestartedServers.size() > 0;
  }

  /**
   * Stops idle servers and then used ones, and empties both sets; the database keeps running.
   */
  public void stopAppServersOnly() {
    for (ServerInstance server : _freeServers) {                                                                              
      server.stop();
    }
    _freeServers.clear();
    for (ServerInstance server : _usedServers) {
      server.stop();
    }
    _usedServers.clear();
  }

  public void resetDatabase() {
    _database.reset();
  }

  /**
   * Fails fast if a critical exception is recorded. With an empty pool it throws when running on
   * external servers, and otherwise starts a new server on a free port. The debug port and module
   * arguments apply only to a newly started server; a reused free server is returned as it is. A
   * startup failure is recorded as critical before it is rethrown.
   */
  ServerInstance getServer(String appName, int debugPort, String commonModuleMiddleName, String... includedModules) {
    maybeFailFast();

    ServerInstance server;
    if (_freeServers.isEmpty()) {
      if (useExternalServers()) {
        throw new RuntimeException("Ran out of external prestarted servers. " +
                "Prestart more servers to run the test and/or check that prestarted servers have not been rejected by the test.");
      }
      int port = NetworkUtil.getFreePort();
      server = new StartedServer(appName, port, _mode, _maxMemory, _serverStartupTimeout, debugPort, commonModuleMiddleName, includedModules);
      try {
        server.start();
      } catch (RuntimeException e) {
        setCriticalServerException(e);
        throw e;
      }
    } else {
      // Reuses the free server that was added to the pool earliest.
      server = _freeServers.iterator().next();
    }
    // For a newly started server this removal finds nothing.
    _freeServers.remove(server);
    _usedServers.add(server);
    return server;
  }

  public IDatabaseServer getDatabase() {
    return _database;
  }

  public int getSoTimeout() {
    return _soTimeout;
  }

  /**
   * Logs the rejection and records it as critical, if none is already recorded. It stops the
   * server and drops it from both sets so it is never handed out again, then returns the exception
   * for the caller to throw.
   */
  public RuntimeException rejectServer(ServerInstance serverInstance, String message, Exception causeEx) {
    RuntimeException exception = new RuntimeException("Server " + serverInstance.getPort()
            + " has been rejected by the test: " + message, causeEx);
    ClusterTest.logError(exception.getMessage(), exception);
    setCriticalServerException(exception); // Don't try to start new servers if exception is thrown
    killServer(serverInstance, false);
    return exception;
  }

  public void killServer(ServerInstance serverInstance) {
    killServer(serverInstance, true);
  }

  /**
   * A true killJvm calls kill() on the instance; false calls stop(). Either way the instance
   * leaves both pools.
   */
  private void killServer(ServerInstance serverInstance, boolean killJvm) {
    if (killJvm) {
      serverInstance.kill();
    } else {
      serverInstance.stop();
    }
    _usedServers.remove(serverInstance);
    _freeServers.remove(serverInstance);
  }

  /**
   * The released instance becomes the next candidate for reuse by getServer.
   */
  public void releaseServer(ServerInstance serverInstance) {
    ClusterTest.log("Releasing server running on port " + serverInstance.getPort());
    _usedServers.remove(serverInstance);
    _freeServers.add(serverInstance);
  }

  /**
   * Only the first exception is kept, so the fail-fast message always shows the original cause.
   */
  void setCriticalServerException(Exception ex) {
    if (criticalServerException == null) {
      criticalServerException = ex;
    }
  }

  void resetCriticalServerException() {
    criticalServerException = null;
  }

  /**
   * The constant is true, so any recorded exception blocks every later server request.
   */
  private void maybeFailFast() {
    if (FAIL_FAST_IF_SERVER_CAUGHT_CRITICAL_EXCEPTION && criticalServerException != null) {
      throw new RuntimeException("Have not tried to start another new server " +
              "because previous attempt to start/stop the server has failed with the following error: "
              + criticalServerException.getMessage(), criticalServerException);
    }
  }

  private static IDatabaseServer getDatabaseServer() {
    DBType dbType = getConfiguredDBType();
    if (dbType.isH2()) {
      ClusterTest.log("DBType is h2, so switching to H2InMemoryServer.");
      return new H2InMemoryServer();
    } else {
      return new ConfiguredDBServer();
    }
  }

  /**
   * Starts the configured database configuration only to read its type. Unchecked exceptions pass
   * through unchanged and checked ones are wrapped in RuntimeException.
   */
  private static DBType getConfiguredDBType() {
    DatabaseConfiguration.init();
    try {
      DatabaseDependencies.getDatabaseConfiguration().start();
    } catch (Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
    return DatabaseDependencies.getDatabaseConfiguration().getDBType();
  }

}
