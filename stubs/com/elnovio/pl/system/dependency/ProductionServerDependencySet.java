// Stand-in for the platform's set of production server services: the transaction manager, the system configuration
// and the management agent.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.transaction.TransactionManagerImpl;

public class ProductionServerDependencySet {
  public static void setDependencies() {
    TransactionManagerImpl.init();
    SystemConfigurationImpl.initialize();
    ManagementAgent.init();
  }
}
