/*
 * Base class for upgrade cluster tests, which start each node as a server with a chosen set of
 * modules and stop every environment after each test method. Subclasses supply the common module
 * name prefix, and the startNode overloads fill in a debug port of -1 and a null configurator by
 * default.
 */
package gw.testharness.clustering;

import gw.logging.LogLevel;

public abstract class UpgradeClusterTest<T> extends ClusterTest implements RemoteHandlerProvider<T> {
  @Override
  protected void afterMethod(Throwable possibleException) throws Exception {
    // The superclass cleanup runs before all environments are stopped.
    super.afterMethod(possibleException);
    stopAllEnvironments();
    log("Finished stopping all environments");
  }

  protected ClusterMember startNode(String serverId, String... includedModules) throws Exception {
    return startNode(serverId, -1, includedModules);
  }

  protected ClusterMember startNode(String serverId, int debugPort, String... includedModules) throws Exception {
    return startNode(serverId, debugPort, null, includedModules);
  }

  protected abstract String getCommonModuleNamePrefix();

  /**
   * Builds a member with all roles and the given modules, then starts it at INFO log level with
   * the configurator, which the shorter overloads pass as null.
   */
  protected ClusterMember startNode(String serverId, int debugPort, IClusterConfigurator configurator, String... includedModules) throws Exception {
    ClusterMemberCreator clusterMemberCreator = newServer(serverId)
            .withDebugPort(debugPort)
            .withCommonModuleNamePrefix(getCommonModuleNamePrefix())
            .withIncludedModules(includedModules)
            .withRoles(ALL_ROLES);

    ClusterMember node = clusterMemberCreator.create();
    node.startServer(configurator, LogLevel.INFO);
    return node;
  }
}
