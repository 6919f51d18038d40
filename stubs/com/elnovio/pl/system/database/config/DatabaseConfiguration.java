// Stand-in for the platform's database configuration. The database type comes from the system property
// gw.db.type (a DBType name, H2 by default).
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DBType;

public class DatabaseConfiguration {
  private final UpgraderConfiguration _upgraderConfiguration = new UpgraderConfiguration();

  public DBType getDBType() {
    return DBType.valueOf(System.getProperty("gw.db.type", DBType.H2.name()));
  }

  public UpgraderConfiguration getUpgraderConfiguration() {
    return _upgraderConfiguration;
  }

  /** The database upgrader's settings. */
  public static class UpgraderConfiguration {
    public DataspaceConfig getDataspaceConfig() {
      return new DataspaceConfig(new com.elnovio.pl.system.server.config.database.DatabaseXMLNode().getUpgradeXMLNode().getOraDbDdlXMLNode());
    }

    public int getDegreeOfParallelismForDDL() {
      return 1;
    }
  }

  private final com.elnovio.pl.system.server.config.database.DatabaseXMLNode _databaseXMLNode = new com.elnovio.pl.system.server.config.database.DatabaseXMLNode();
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
}
