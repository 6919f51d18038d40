/*
 * Provides a base class for tests that borrow application servers from a ClusterTestEnvironment,
 * check each one over HTTP and wrap it in a ClusterMember. Tests ask for servers through the
 * ClusterMemberCreator builder. Its create() calls getFreeServer and records the member in a
 * static map, together with whether it was obtained inside a test method. beforeMethod and
 * afterMethod must alternate, and the _inTestCase flag enforces this. afterMethod stops and
 * releases only the members obtained during that method, while afterClass stops every member still
 * tracked. The waitCondition and waitAndAssert helpers poll a Callable once a second until it
 * returns the expected value.
 */
package gw.testharness.clustering;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.server.Version;

import gw.api.system.PLLoggerCategory;
import gw.api.system.server.Runlevel;
import gw.api.test.UnitTestClass;
import gw.pl.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.Assert;

public abstract class ClusterTest extends UnitTestClass {

  static final String NODE_CONTROLLER_SERVLET                        = "/NodeControllerServlet";
  private static final String HOST                                   = "localhost";

  /**
   * Maps each tracked member to the _inTestCase value at the time it was created. The map is
   * static, so it is shared by every instance in the JVM. Its insertion order is the order in
   * which stopServers visits the members.
   */
  private static final Map<ClusterMember, Boolean> _usedServers = new LinkedHashMap<>();
  /**
   * Set to true only between beforeMethod and afterMethod; it also decides which members
   * stopServers is allowed to stop.
   */
  private static boolean _inTestCase;

  /**
   * A null role set means all roles; withAllRoles stores the same null, and withRoles(Set) keeps a
   * null argument as null.
   */
  protected static final Set<String> ALL_ROLES = null;
  protected static final Set<String> NO_ROLE = Collections.emptySet();

  /**
   * Members kept from earlier methods, for example ones created before the first method, are
   * rebound to the current test instance before each method runs.
   */
  protected void beforeMethod() throws Exception {
    super.beforeMethod();
    if (_inTestCase) {
      throw new IllegalStateException("afterMethod() was not invoked");
    }
    _inTestCase = true;
    for (ClusterMember server : _usedServers.keySet()) {
      server.setTest(this);
    }
  }

  /**
   * If stopping the servers fails after the test already failed, the stop failure is attached as
   * suppressed, so the test's own exception stays primary. Otherwise the stop failure is assigned
   * before it is rethrown, so the finally block hands it to super.afterMethod. _inTestCase is
   * cleared even on failure, so the next beforeMethod does not throw.
   */
  @Override
  protected void afterMethod(Throwable possibleException) throws Exception {
    try {
      if (!_inTestCase) {
        throw new IllegalStateException("beforeMethod() was not invoked");
      }
      stopServers(possibleException);
    } catch (Throwable t) {
      if (possibleException != null) {
        possibleException.addSuppressed(t);
      } else {
        possibleException = t;
        throw t;
      }
    } finally {
      _inTestCase = false;
      super.afterMethod(possibleException);
    }
  }

  /**
   * _inTestCase is normally false at this point, so stopServers stops every member that is still
   * tracked, including those created outside test methods.
   */
  @Override
  protected void afterClass() throws Exception {
    try {
      stopServers(null);
    } finally {
      _inTestCase = false;
      super.afterClass();
    }
  }

  /**
   * Calls afterTest on every tracked member. It stops a member only when called outside a test
   * method or when the member was obtained inside one. For example, with A created in beforeClass
   * (false) and B in a test (true), afterMethod stops and releases B while A stays tracked until
   * afterClass.
   */
  private void stopServers(Throwable possibleException) {
    ClusterTestEnvironment clusterTestEnvironment = getClusterTestEnvironment();

    // Note that the map is modified during iteration!
    // Create a copy of the whole map before iterating over it.
    for (Iterator<Map.Entry<ClusterMember, Boolean>> iterator = ImmutableList.copyOf(_usedServers.entrySet()).iterator(); iterator.hasNext(); ) {
      Map.Entry<ClusterMember, Boolean> kv = iterator.next();

      ClusterMember member = kv.getKey();
      member.afterTest(possibleException);

      // Within a test case only servers obtained during a test case are stopped;
      // outside of a test case (after the class) all servers are stopped.
      if (!_inTestCase || kv.getValue()) {
        try {
          member.stopServer();
          clusterTestEnvironment.releaseServer(member.getServerInstance());
        } catch (Exception e) {
          // A failed stop rejects the server and records the environment's critical exception, so
          // later server requests fail fast. The returned exception is not thrown, so the loop
          // goes on with the remaining members.
          clusterTestEnvironment.rejectServer(member.getServerInstance(), "Exception during decreasing ron level of the server", e);
        }
        _usedServers.remove(member);
      }
    }
  }

  /**
   * getClusterTestEnvironment casts the execution manager's environment to ClusterTestEnvironment.
   */
  @Override
  final public ClusterTestEnvironment createDefaultEnvironment() {
    return new ClusterTestEnvironment();
  }

  private ClusterTestEnvironment getClusterTestEnvironment() {
    return (ClusterTestEnvironment) getExecutionManager().getEnvironment();
  }

  /**
   * Stops the environment's free and used servers and forgets every tracked member without calling
   * afterTest, so later stopServers calls have nothing to stop. Then it resets the database.
   */
  protected void stopAllEnvironments() {
    ClusterTestEnvironment env = getClusterTestEnvironment();
    env.stopAppServersOnly();
    _usedServers.clear();
    env.resetDatabase();
  }

  public String getClusterDatabaseConfig() {
    return getClusterTestEnvironment().getDatabase().getClusterDatabaseConfig(getFullAppName(), getAppName().toUpperCase());
  }

  /**
   * The value is in milliseconds, because the environment multiplies the configured seconds by
   * 1000.
   */
  public int getSoTimeout() {
    return getClusterTestEnvironment().getSoTimeout();
  }

  public ClusterMemberCreator newServer(String serverId) {
    return new ClusterMemberCreator(serverId);
  }

  public void waitCondition(Callable<Boolean> conditionProc, int timeoutSeconds) throws Exception {
    waitCondition(null, conditionProc, timeoutSeconds);
  }

  /**
   * Waits for the callable to return Boolean.TRUE, then asserts it.
   */
  public void waitCondition(String message, Callable<Boolean> conditionProc, int timeoutSeconds) throws Exception {
    waitAndAssert(message, true, conditionProc, timeoutSeconds);
  }

  public <T> void waitAndAssert(T expectedValue, Callable<T> actualValueRetProc, int timeoutSeconds) throws Exception {
    waitAndAssert(null, expectedValue, actualValueRetProc, timeoutSeconds);
  }

  /**
   * Calls the callable, then sleeps one second between calls, until it returns the expected value
   * or the deadline passes, then asserts on the last value. With a 3-second timeout and a match on
   * the third call, this returns after two sleeps. With a timeout of 0 or less the callable is
   * never called and the expected value is compared with null.
   */
  public <T> void waitAndAssert(String message, T expectedValue, Callable<T> actualValueRetProc, int timeoutSeconds) throws Exception {
    long stopWaitTime = System.currentTimeMillis() + timeoutSeconds * 1000;
    T result = null;
    while (System.currentTimeMillis() < stopWaitTime && !((result = actualValueRetProc.call()).equals(expectedValue))) {
      Thread.sleep(1000);
    }
    Assert.assertEquals(message, expectedValue, result);
  }

  public ClusterMember getServer(String serverId, Set<String> roles) throws Exception {
    return getServer(serverId, -1, roles);
  }

  /**
   * A debug port of -1 is the same value ClusterMemberCreator holds when none is set.
   */
  public ClusterMember getServer(String serverId, int debugPort, Set<String> roles) throws Exception {
    return newServer(serverId).withDebugPort(debugPort).withRoles(roles).create();
  }

  /**
   * Rejects the server and drops it from tracking, so stopServers will neither stop nor release it
   * again.
   */
  void setCriticalException(ClusterMember member, String message, Exception ex) {
    getClusterTestEnvironment().rejectServer(member.getServerInstance(), message, ex);
    _usedServers.remove(member);
  }

  /**
   * Kills the server process through the environment and stops tracking it, so it is never
   * released back to the free pool.
   */
  void killServer(ClusterMember member) {
    getClusterTestEnvironment().killServer(member.getServerInstance());
    _usedServers.remove(member);
  }

  static void log(String msg) {
    System.out.println("******** " + msg);
  }

  static void logError(String msg, Throwable t) {
    System.out.println("******** " + msg + (t == null ? "" : " " + StringUtil.stackTraceToString(t)));
  }



  private ClusterMember getFreeServer(String serverId, int debugPort, Set<String> roles, String commonModuleMiddleName, String... includedModules) {
    ClusterTestEnvironment clusterTestEnvironment = getClusterTestEnvironment();

    ServerInstance serverInstance = clusterTestEnvironment.getServer(getAppName(), debugPort, commonModuleMiddleName, includedModules);

    String webUrl = "http://" + HOST + ":" + serverInstance.getPort() + "/" + getAppName();

    // Test if the server is running.
    HttpGet ping = new HttpGet(webUrl + NODE_CONTROLLER_SERVLET + "/" + "ping");
    ping.setConfig(RequestConfig.custom().setSocketTimeout(getSoTimeout()).build());

    // The loop has no exit condition of its own: every attempt either returns, sleeps and retries,
    // or throws.
    int MAX_ATTEMPTS = 10;
    for (int i = 1; true; i++) {
      // Each attempt uses a new default client, and try-with-resources closes the response before
      // the next attempt.
      try (CloseableHttpResponse response = HttpClients.createDefault().execute(ping)) {
        String expectedRunLevel = Runlevel.ELNOVIO_STARTUP.name();
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
          // The response body is a Java-serialized object, decoded by
          // ClusterTestUtil.objectFromByteBuffer.
          Object runlevel = ClusterTestUtil.objectFromByteBuffer(EntityUtils.toByteArray(response.getEntity()));
          // A healthy server answers with a serialized run level name that must equal
          // ELNOVIO_STARTUP.
          if (runlevel.equals(expectedRunLevel)) {
            return new ClusterMember(webUrl, serverId, roles, serverInstance, this);
          } else {
            throw clusterTestEnvironment.rejectServer(serverInstance, "Wrong server runlevel: " + runlevel + " (expected: " + expectedRunLevel + ")", null);
          }
        } else if (statusCode == HttpStatus.SC_NOT_FOUND && i < MAX_ATTEMPTS) {
          PLLoggerCategory.TEST.info("Got error from the server, HTTP status: {}, attempt: {}, will try again in 1 second.", statusCode, i);
          Thread.sleep(1000);
        } else {
          // The error body is shown as a list of byte values, not decoded as text.
          throw clusterTestEnvironment.rejectServer(serverInstance, "Got error from the server, HTTP status: " + statusCode
                  + ", error: " + Arrays.toString(EntityUtils.toByteArray(response.getEntity())), null);
        }
      } catch (Exception e) {
        throw clusterTestEnvironment.rejectServer(serverInstance, "Error while connecting to the server, see logs.", e);
      }
    }
  }

  /**
   * The app code serves as the URL context path and, upper-cased, as an argument to the cluster
   * database configuration.
   */
  final public String getAppName() {
    return Version.getAppCode();
  }

  final public String getFullAppName() {
    return Version.getAppName();
  }

  public void resetDatabase() {
    getClusterTestEnvironment().resetDatabase();
  }

  public void resetCriticalServerException() {
    getClusterTestEnvironment().resetCriticalServerException();
  }

  /**
   * Builds the parameters for one server request. The defaults are debug port -1, null roles
   * meaning all roles, and no module name prefix or included modules.
   */
  protected final class ClusterMemberCreator {

    private String _serverId;
    private int _debugPort = -1;
    private Set<String> _roles;
    private String _commonModuleNamePrefix = null;
    private String[] _includedModules = null;

    public ClusterMemberCreator(String serverId) {
      _serverId = serverId;
    }

    public ClusterMemberCreator withDebugPort(int debugPort) {
      _debugPort = debugPort;
      return this;
    }

    public ClusterMemberCreator withCommonModuleNamePrefix(String commonModuleNamePrefix) {
      _commonModuleNamePrefix = commonModuleNamePrefix;
      return this;
    }

    public ClusterMemberCreator withIncludedModules(String... includedModules) {
      _includedModules = includedModules;
      return this;
    }

    public ClusterMemberCreator withRoles(Set<String> roles) {
      // The set is copied, so later changes the caller makes do not reach the member; null still
      // means all roles.
      _roles = roles != null ? ImmutableSet.copyOf(roles) : null;
      return this;
    }

    public ClusterMemberCreator withRoles(String... roles) {
      // With no arguments this yields an empty set, which means no role, not all roles.
      _roles = Sets.newHashSet(roles);
      return this;
    }

    public ClusterMemberCreator withAllRoles() {
      _roles = null;
      return this;
    }

    /**
     * A server id is required. The member is recorded with the current _inTestCase value, which
     * decides whether it is stopped by afterMethod or only by afterClass. If getFreeServer throws,
     * nothing is recorded.
     */
    public ClusterMember create() {
      Preconditions.checkNotNull(_serverId);
      ClusterMember freeServer = ClusterTest.this.getFreeServer(_serverId, _debugPort, _roles, _commonModuleNamePrefix, _includedModules);
      _usedServers.put(freeServer, _inTestCase);
      return freeServer;
    }
  }

}
