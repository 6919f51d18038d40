/*
 * Runs an in-memory H2 database inside the test process and publishes it on a TCP port so that
 * every cluster node reaches the same data. start must run before the other calls: it records the
 * port, opens a local connection that keeps the named in-memory database alive, and starts the TCP
 * server. reset and stop reuse that connection, and getClusterDatabaseConfig builds a database XML
 * element whose JDBC URL points at the same port and database name.
 */
package gw.testharness.clustering;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.Server;

/**
 * In-memory H2 database server for a cluster, exposed to the nodes over TCP.
 */
class H2InMemoryServer implements IDatabaseServer {

  private final static String DB_NAME = "db";

  private final static String DB_CONFIG_TEMPLATE =
      "<database name=\"${appName}Database\" dbtype=\"h2\" printcommands=\"false\" checker=\"false\">\n" +
      "  <dbcp-connection-pool jdbc-url=\"${jdbcUrl}\"/>\n" +
      "</database>";

  private Connection _inMemoryDatabaseConnection;
  private Server _server;
  private int _port;

  @Override
  public void start(int port) {
    _port = port;
    ClusterTest.log("Starting database on port " + _port + "...");
    try {
      Class.forName("org.h2.Driver");
      // create an in memory database
      _inMemoryDatabaseConnection = DriverManager.getConnection("jdbc:h2:mem:" + getDBName());

      // -tcpAllowOthers lets the server accept connections from other hosts as well as from
      // localhost.
      String[] args = {"-tcpPort", Integer.toString(_port), "-tcpAllowOthers"};
      _server = Server.createTcpServer(args).start();
     } catch (Exception e) {
      throw new RuntimeException("Cannot start database", e);
    }
    ClusterTest.log("Database started.");
  }

  @Override
  public void stop() {
    ClusterTest.log("Stopping database on port " + _port + "...");
    try {
      _server.stop();
      // The server is stopped before the local connection closes; closing the last connection to
      // an in-memory H2 database discards it.
      _inMemoryDatabaseConnection.close();
    } catch (SQLException e) {
      // ignore
    }
    ClusterTest.log("Database stopped.");
  }

  @Override
  public void reset() {
    ClusterTest.log("Resetting the Database by dropping all objects...");
    try(Statement statement = _inMemoryDatabaseConnection.createStatement()) {
      // DROP ALL OBJECTS empties the schema but keeps the database itself, so the TCP URL handed
      // to the nodes stays valid after a reset.
      statement.execute("DROP ALL OBJECTS");
    } catch (SQLException e) {
      throw new RuntimeException("Cannot reset database", e);
    }
    ClusterTest.log("Database is reset.");
  }

  private String getJdbcUrl() {
    return "jdbc:h2:tcp://localhost:" + _port + "/mem:" + getDBName();
  }
  
  @Override
  public String getClusterDatabaseConfig(String fullAppName, String appName) {
    return DB_CONFIG_TEMPLATE
        .replace("${jdbcUrl}", getJdbcUrl())
        .replace("${appName}", fullAppName)
        .replace("${appCode}", appName.toUpperCase())
        ;

  }

  public String getDBName() {
    // The settings suffix is part of the name, so the local URL and the TCP URL both carry it.
    return DB_NAME + ";MVCC=FALSE";
  }

  /**
   * Starts a server on port 5435 and prints its URL; nothing stops it afterwards.
   */
  public static void main(String[] args) {
    H2InMemoryServer h2InMemoryServer = new H2InMemoryServer();
    h2InMemoryServer.start(5435);
    System.out.println(h2InMemoryServer.getJdbcUrl());
  }

}
