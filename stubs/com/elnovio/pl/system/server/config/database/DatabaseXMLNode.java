// Stand-in for the platform's database element of its configuration; values from the parsed element or from system
// properties (gw.db.type, gw.db.collation, gw.db.dbcp).
package com.elnovio.pl.system.server.config.database;

public class DatabaseXMLNode {
  private final String _dbtype;
  private final String _jdbcURL;

  public DatabaseXMLNode() {
    this(null, null);
  }

  /** A parsed database element: its dbtype and the jdbc-url of its dbcp-connection-pool (null when not given). */
  public DatabaseXMLNode(String dbtype, String jdbcURL) {
    _dbtype = dbtype;
    _jdbcURL = jdbcURL;
  }

  public DbConfigType getDbtype() {
    return DbConfigType.valueOf((_dbtype != null ? _dbtype : System.getProperty("gw.db.type", "H2")).toLowerCase().replace("_", ""));
  }

  public boolean isDBCPConnectionPool() {
    return _jdbcURL != null || Boolean.getBoolean("gw.db.dbcp");
  }

  /** The JDBC URL the element gives, or null (then the system property gw.db.url holds it). */
  public String getJdbcURL() {
    return _jdbcURL;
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
