/*
 * Provides static helpers that read and change the state of the server process they run in:
 * cluster channel membership, roles, server id and run level. startServerWithNewClusterChannel
 * replaces the environment, components and configuration, installs a fresh ClusterChannelImpl,
 * raises the run level and asserts that it was reached. stopServer reverses this by dropping to
 * ELNOVIO_STARTUP and restoring the earlier configuration. The byte helpers use Java
 * serialization, which is also how ClusterTest decodes the run level returned by a ping.
 */
package gw.testharness.clustering;

import com.google.common.collect.ImmutableSet;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.impl.ClusterChannelImpl;
import com.elnovio.pl.system.database.config.DatabaseConfigurationTestUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.manager.ConfigurationBuilder;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.service.TestGWEnvironment;

import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.api.system.ParameterKey;
import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerUtil;
import gw.api.test.TestClass;
import gw.api.tools.ClusterMembersData;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.logging.LogLevel;
import gw.pl.exception.GWLifecycleException;
import gw.test.TestClassUtil;
import gw.testharness.v3.PLAssertions;

import java.io.DataInputStream;
import java.io.Serializable;
import java.util.Set;

import org.apache.commons.lang.SerializationUtils;

/**
 * Utility methods for cluster tests.
 *
 * @see gw.api.tools.ClusterMembersData
 */
@SuppressWarnings("UnusedDeclaration")
public class ClusterTestUtil {

  /**
   * Counts the members of the current cluster channel, which startServerWithNewClusterChannel
   * replaces.
   */
  public static int getMembersCount() throws Exception {
    return ServerDependencies.getClusterChannel().getMembers().size();
  }

  public static String getHost() throws Exception {
    return new ClusterMembersData().getHostName();
  }

  /**
   * Copies the roles of the current environment, which replaceEnvironment sets.
   */
  public static Set<String> getRoles() {
    return ImmutableSet.copyOf(PLDependencies.getEnvironment().getServerRoles());
  }

  public static String getRolesAsString() throws Exception {
    return new ClusterMembersData().getServerRolesAsString();
  }

  /**
   * Returns null when the channel has no local member.
   */
  public static String getUUID() throws Exception {
    ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();
    com.elnovio.pl.system.cluster.ClusterMember member = clusterChannel.getMember();
    return member != null ? member.getUUID() : null;
  }

  public static String getServerId() {
    return ServerUtil.getServerId();
  }

  /**
   * Drops to ELNOVIO_STARTUP, the run level ClusterTest expects when it pings a reused server,
   * then restores the configuration that was replaced when it started.
   */
  public static void stopServer() throws GWLifecycleException {
    InitTab.getInstance().setRunLevel(Runlevel.ELNOVIO_STARTUP);
    ClusterMemberConfigurator.restoreConfiguration();
  }

  /**
   * The module name transformer is initialized before the run level is raised; this method is
   * reached only through startServerWithNewClusterChannel.
   */
  private static void startServer(Runlevel runLevel) throws GWLifecycleException {
    ConfigurationBuilder.initModuleNameTransformerForInternalTesting();
    InitTab.getInstance().setRunLevel(runLevel);
  }

  /**
   * Runs a single Gosu test method with the given arguments.
   */
  public static void runGosuTestMethod(String testClassName, String testMethodName, Serializable... args) throws Throwable {
    // Resolves the type by its full name and creates an instance named after the method. The
    // TestArgs property is set through reflection only when arguments are given. afterTestMethod
    // always runs: it receives the failure, which is then rethrown, or null on success.
    final IType testType = TypeSystem.getByFullName(testClassName);
    final TestClass testInstance = TestClassUtil.createTestClass(testType);
    testInstance.setName(testMethodName);
    testInstance.initMetadata(testMethodName);
    if (args.length > 0) {
      IPropertyInfo testArguments = testInstance.getType().getTypeInfo().getProperty("TestArgs");
      testArguments.getAccessor().setValue(testInstance, args);
    }
    testInstance.beforeTestMethod();
    try {
      testInstance.reallyRunBare();
    } catch (Throwable e) {
      testInstance.afterTestMethod(e);
      throw e;
    }
    testInstance.afterTestMethod(null);
  }

  /**
   * Configuration must be in place before the new channel is installed and the run level is
   * raised. The method returns the name of the run level reached, after asserting that it equals
   * the target.
   */
  public static String startServerWithNewClusterChannel(String serverId, Set<String> roles, String databaseConfig,
                                                        IClusterConfigurator clusterConfigurator, LogLevel clusterMsgLogLevel) throws Exception {
    setupServerConfig(serverId, roles, databaseConfig, clusterConfigurator);
    ServerDependencies.setClusterChannel(new ClusterChannelImpl());
    setLoggingLevel(clusterMsgLogLevel);
    // Without a configurator the target is MULTIUSER, so the method returns "MULTIUSER".
    Runlevel targetRunlevel = clusterConfigurator != null ? clusterConfigurator.getTargetRunlevel() : Runlevel.MULTIUSER;
    startServer(targetRunlevel);
    Runlevel actualRunlevel = InitTab.getInstance().getRunLevel();
    PLAssertions.assertThat(actualRunlevel).as("Server " + serverId + " did not attain requested runlevel").isEqualTo(targetRunlevel);
    return actualRunlevel.name();
  }

  public static void setLoggingLevel(LogLevel level) {
    LoggingSystemProvider.get().setLevel(PLLoggerCategory.SERVER_CLUSTER, level);
  }

  /**
   * Uses Java deserialization through commons-lang; it is the inverse of objectToByteBuffer.
   */
  public static Object objectFromByteBuffer(byte[] buffer) throws Exception {
    return SerializationUtils.deserialize(buffer);
  }

  public static byte[] objectToByteBuffer(Object value) throws Exception {
    // A value that does not implement Serializable fails the cast with ClassCastException.
    return SerializationUtils.serialize((Serializable) value);
  }

  public static Object objectFromStream(DataInputStream stream) throws Exception {
    return SerializationUtils.deserialize(stream);
  }

  /**
   * Replaces the environment first, then lets the configurator swap components, initializes a
   * mutable configuration, sets run level SHUTDOWN and optionally replaces the database XML. The
   * configurator's modifyConfiguration runs last, so it can override the ClusteringEnabled value
   * set here.
   */
  private static MutableSystemConfigurationImpl setupServerConfig(String serverId,
                                                                 Set<String> roles, String databaseConfig, IClusterConfigurator clusterConfigurator)
          throws GWLifecycleException {
    replaceEnvironment(serverId, roles);
    if (clusterConfigurator != null) {
      clusterConfigurator.replaceComponents();
    }
    MutableSystemConfigurationImpl config = MutableSystemConfigurationImpl.init();
    InitTab.getInstance().setRunLevel(Runlevel.SHUTDOWN);
    if (databaseConfig != null) {
      DatabaseConfigurationTestUtil.setDatabaseXMLNode(ConfigParser.parseDatabase(databaseConfig, "Cluster database"));
    }
    // Start the server up with the cluster enabled
    config.setParameterValue((ParameterKey) PLConfigParameters.ClusteringEnabled, true);
    if (clusterConfigurator != null) {
      clusterConfigurator.modifyConfiguration(config);
    }
    return config;
  }

  private static void replaceEnvironment(String serverId, Set<String> roles) {
    // The server id and roles given here are what getRoles later reports.
    GWEnvironment newEnv = new TestGWEnvironment("test", serverId, roles);
    PLDependencies.setEnvironment(newEnv);
  }

  /**
   * Runs the callable in the current process and returns its result, whose type is bound to
   * Serializable.
   */
  public static <V extends Serializable> V invokeCallable(SerializableCallable<V> callable) throws Exception {
    return callable.call();
  }

}
