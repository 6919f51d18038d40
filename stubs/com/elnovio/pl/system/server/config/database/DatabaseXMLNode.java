// Stand-in for the platform's database element of its configuration; values from system properties (gw.db.type,
// gw.db.collation, gw.db.dbcp).
package com.elnovio.pl.system.server.config.database;

public class DatabaseXMLNode {
  public DbConfigType getDbtype() {
    return DbConfigType.valueOf(System.getProperty("gw.db.type", "H2").toLowerCase().replace("_", ""));
  }

  public boolean isDBCPConnectionPool() {
    return Boolean.getBoolean("gw.db.dbcp");
  }

  public String getCollation() {
    return System.getProperty("gw.db.collation");
  }

  public UpgradeXMLNode getUpgradeXMLNode() {
    return new UpgradeXMLNode();
  }

  /** The upgrade element of the database configuration. */
  public static class UpgradeXMLNode {
    public OraDbDdlXMLNode getOraDbDdlXMLNode() {
      return new OraDbDdlXMLNode();
    }
  }

  /** The Oracle DDL settings of the upgrade: the tablespaces, from the system property gw.db.tablespace. */
  public static class OraDbDdlXMLNode {
    public String getTableDataspace() {
      return System.getProperty("gw.db.tablespace", "USERS");
    }
  }
}
