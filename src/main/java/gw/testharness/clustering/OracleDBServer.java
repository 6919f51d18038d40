/*
 * Attaches to an Oracle database at a JDBC URL given to the constructor rather than managing a
 * server process. Start and stop only log, and reset throws. The template it returns has
 * ${appName}, ${jdbcUrl} and ${appCode} placeholders for a caller to fill in.
 */
package gw.testharness.clustering;

class OracleDBServer implements IDatabaseServer {
  /**
   * Every tablespace name is built from ${appCode} plus a fixed suffix, so an appCode of AB yields
   * AB_ADMIN, AB_INDEX, AB_OP, AB_STAGING and AB_TYPELIST.
   */
  private static String DB_CONFIG_TEMPLATE = "<database name=\"${appName}Database\" dbtype=\"oracle\" autoupgrade=\"true\" addforeignkeys=\"true\">\n"
                                           + "  <dbcp-connection-pool jdbc-url=\"${jdbcUrl}\"/>\n"
                                           + "  <oracle-settings statistics-level-all=\"true\"/>\n"
                                           + "  <upgrade degree-parallel-ddl=\"1\" collectstorageinstrumentation=\"false\">\n"
                                           + "    <ora-db-ddl>\n"
                                           + "      <tablespaces admin=\"${appCode}_ADMIN\" index=\"${appCode}_INDEX\" op=\"${appCode}_OP\" staging=\"${appCode}_STAGING\" typelist=\"${appCode}_TYPELIST\"/>\n"
                                           + "    </ora-db-ddl>\n"
                                           + "    <versiontriggers dbmsperfinfothreshold=\"600\"/>\n"
                                           + "  </upgrade>\n"
                                           + "</database>\n";
  private final String url;

  public OracleDBServer(String url) {
    this.url = url;
  }

  @Override
  public void start(int port) {
    // The port argument is ignored, because the database is found only through the URL given to
    // the constructor.
    ClusterTest.log("Attaching to Oracle at " + url);
  }

  @Override
  public void stop() {
    ClusterTest.log("No longer using Oracle at " + url);
  }

  @Override
  public void reset() {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getJdbcUrl() {
    return url;
  }

  @Override
  public String getClusterDatabaseConfigTemplate() {
    return DB_CONFIG_TEMPLATE;
  }

}
