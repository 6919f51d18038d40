// Stand-in for the platform's database element of its configuration; values from the parsed element or from system
// properties (gw.db.type, gw.db.collation, gw.db.dbcp).
package com.elnovio.pl.system.server.config.database;

public class DatabaseXMLNode implements com.elnovio.pl.system.database.connection.IConnectionConfig {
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

  /** The database type as the platform's database layer names it. */
  public com.elnovio.pl.system.database.DBType getDbType() {
    for (com.elnovio.pl.system.database.DBType type : com.elnovio.pl.system.database.DBType.values()) {
      if (type.name().toLowerCase().replace("_", "").equals(getDbtype().name())) {
        return type;
      }
    }
    throw new IllegalStateException("No database type " + getDbtype());
  }

  /** The name of the database element; the stand-in's elements have none. */
  public String getName() {
    return null;
  }

  /** The connection pool element: the element's jdbc-url, else the one of the system property gw.db.url. */
  public DbcpConnectionPoolXMLNode getDbcpConnectionPool() {
    return new DbcpConnectionPoolXMLNode(_jdbcURL != null ? _jdbcURL : System.getProperty("gw.db.url"));
  }

  private DatabasestatisticsXMLNode _databasestatistics;
  private com.elnovio.pl.system.server.config.Databaseddloptions _ddlOptions;

  public DatabasestatisticsXMLNode getDatabasestatistics() {
    return _databasestatistics;
  }

  public void setDatabasestatistics(DatabasestatisticsXMLNode databasestatistics) {
    _databasestatistics = databasestatistics;
  }

  public void setSqlserverDDLOptions(com.elnovio.pl.system.server.config.Sqlserverddloptions options) {
    _ddlOptions = options;
  }

  public void setOracleDDLOptions(com.elnovio.pl.system.server.config.Oracleddloptions options) {
    _ddlOptions = options;
  }

  public void setDb2DDLOptions(com.elnovio.pl.system.server.config.Db2ddloptions options) {
    _ddlOptions = options;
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
