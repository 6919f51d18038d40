// Stand-in for the platform's database configuration. The database type comes from the system property
// gw.db.type (a DBType name, H2 by default).
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DBType;

public class DatabaseConfiguration {
  private UpgraderConfiguration _upgraderConfiguration = new UpgraderConfiguration();

  public DBType getDBType() {
    return DBType.valueOf(System.getProperty("gw.db.type", DBType.H2.name()));
  }

  public UpgraderConfiguration getUpgraderConfiguration() {
    return _upgraderConfiguration;
  }

  public void setUpgraderConfiguration(UpgraderConfiguration upgraderConfiguration) {
    _upgraderConfiguration = upgraderConfiguration;
  }

  private com.elnovio.pl.system.server.config.database.DatabaseXMLNode _databaseXMLNode = new com.elnovio.pl.system.server.config.database.DatabaseXMLNode();
  private boolean _started;

  /** Reads the configuration; the stand-in's comes from system properties when asked. */
  public static void init() {
  }

  public void start() {
    _started = true;
  }

  public com.elnovio.pl.system.server.config.database.DatabaseXMLNode getDatabaseXMLNode() {
    return _databaseXMLNode;
  }

  /** Puts a database element (such as a test's) in place of the configured one. */
  public void setDatabase(com.elnovio.pl.system.server.config.database.DatabaseXMLNode databaseXMLNode) {
    _databaseXMLNode = databaseXMLNode;
  }
}
