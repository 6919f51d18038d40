// Stand-in for the platform server's registry of services.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.management.ManagementAgent;

public class ServerDependencies {
  private static ManagementAgent _managementAgent = new ManagementAgent();

  private static com.elnovio.pl.system.cluster.ClusterChannel _clusterChannel;

  public static com.elnovio.pl.system.cluster.ClusterChannel getClusterChannel() {
    return _clusterChannel;
  }

  public static void setClusterChannel(com.elnovio.pl.system.cluster.ClusterChannel clusterChannel) {
    _clusterChannel = clusterChannel;
  }

  public static ManagementAgent getManagementAgent() {
    return _managementAgent;
  }

  public static void setManagementAgent(ManagementAgent managementAgent) {
    _managementAgent = managementAgent;
  }

  private static com.elnovio.pl.system.transaction.TransactionManager _transactionManager = new com.elnovio.pl.system.transaction.TransactionManagerImpl();
  private static com.elnovio.pl.system.server.config.manager.SystemConfiguration _systemConfiguration;

  public static com.elnovio.pl.system.transaction.TransactionManager getTransactionManager() {
    return _transactionManager;
  }

  public static void setTransactionManager(com.elnovio.pl.system.transaction.TransactionManager transactionManager) {
    _transactionManager = transactionManager;
  }

  public static com.elnovio.pl.system.server.config.manager.SystemConfiguration getSystemConfiguration() {
    return _systemConfiguration;
  }

  public static void setSystemConfiguration(com.elnovio.pl.system.server.config.manager.SystemConfiguration systemConfiguration) {
    _systemConfiguration = systemConfiguration;
  }
}
