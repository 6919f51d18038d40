/*
 * Attaches to a SQL Server database at a JDBC URL given to the constructor rather than managing a
 * server process. Start and stop only log, and reset throws. The template it returns has
 * ${appName} and ${jdbcUrl} placeholders for a caller to fill in.
 */
package gw.testharness.clustering;

class SQLServerDBServer implements IDatabaseServer {
  /**
   * Unlike the Oracle template, autoupgrade is false and there are no tablespace or foreign-key
   * settings, so only two placeholders need values.
   */
  private static final String DB_CONFIG_TEMPLATE = "<database name=\"${appName}Database\" dbtype=\"sqlserver\" autoupgrade=\"false\">\n"
                                                 + "  <dbcp-connection-pool jdbc-url=\"${jdbcUrl}\" />\n"
                                                 + "  <upgrade collectstorageinstrumentation=\"false\">\n"
                                                 + "    <versiontriggers dbmsperfinfothreshold=\"600\" />\n" + "  </upgrade>\n" + "</database>";
  private final String url;

  public SQLServerDBServer(String url) {
    this.url = url;
  }

  @Override
  public void start(int port) {
    // The port is not used, because only the constructor's URL identifies the server.
    ClusterTest.log("Attaching to SQL Server at " + url);
  }

  @Override
  public void stop() {
    ClusterTest.log("No longer using SQL Server at " + url);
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
      return "<database name=\"${appName}Database\" dbtype=\"sqlserver\" autoupgrade=\"false\">\n" +
             "  <dbcp-connection-pool jdbc-url=\"${jdbcUrl}\" />\n" +
             "  <upgrade collectstorageinstrumentation=\"false\">\n" +
             "    <versiontriggers dbmsperfinfothreshold=\"600\" />\n" +
             "  </upgrade>\n" +
             "</database>";
  }

}
