/*
 * Starts H2InMemoryServer on a free port and builds the cluster JDBC URL from its database
 * configuration. It writes a row through one connection and reads it back through a second. It
 * then checks that after a reset the still-open connection sees no NOTE table. stop runs in
 * finally, so the server is shut down even when an assertion fails.
 */
package gw.testharness.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.testharness.NetworkUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The cluster's in-memory H2 database is served over TCP at the URL its database configuration names, and a reset
 * drops what the nodes created.
 */
public class H2InMemoryServerTest {

  @Test
  public void servesTheDatabaseOverTcpUntilReset() throws Exception {
    int port = NetworkUtil.getFreePort();
    H2InMemoryServer server = new H2InMemoryServer();
    server.start(port);
    try {
      String url = ConfigParser.parseDatabase(server.getClusterDatabaseConfig("ElnovioPlatform", "px"), "cluster").getJdbcURL();
      assertEquals("jdbc:h2:tcp://localhost:" + port + "/mem:db;MVCC=FALSE", url);
      try (Connection node = DriverManager.getConnection(url)) {
        node.createStatement().execute("CREATE TABLE note (id INT); INSERT INTO note VALUES (7)");
      }
      try (Connection node = DriverManager.getConnection(url)) {
        ResultSet rows = node.createStatement().executeQuery("SELECT id FROM note");
        rows.next();
        assertEquals(7, rows.getInt(1));
        server.reset();
        // H2 stores unquoted names in upper case, so the metadata lookup asks for NOTE.
        assertFalse(node.getMetaData().getTables(null, null, "NOTE", null).next());
      }
    } finally {
      server.stop();
    }
  }
}
