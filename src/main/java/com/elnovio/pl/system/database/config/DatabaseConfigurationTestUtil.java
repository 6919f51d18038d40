/*
 * Test helpers that read and replace the database XML node and the upgrader configuration on the
 * shared configuration held by DatabaseDependencies. Changes made here are global and stay in
 * effect until they are reset.
 */
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

public class DatabaseConfigurationTestUtil {

  private DatabaseConfigurationTestUtil() {
  }

  public static void setDatabaseXMLNode( DatabaseXMLNode databaseXMLNode ) {
    DatabaseDependencies.getDatabaseConfiguration().setDatabase( databaseXMLNode );
  }

  public static DatabaseXMLNode getDatabaseXMLNode() {
    return DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();
  }

  /**
   * The previous configuration is returned so a test can restore it afterwards, for example old =
   * setUpgraderConfiguration(custom) and later setUpgraderConfiguration(old).
   */
  public static UpgraderConfiguration setUpgraderConfiguration( UpgraderConfiguration upgraderConfiguration ) {
    UpgraderConfiguration oldConfiguration =
      DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration();
    DatabaseDependencies.getDatabaseConfiguration().setUpgraderConfiguration( upgraderConfiguration );
    return oldConfiguration;
  }


}
