package gw.testharness.clustering.example;

import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.testharness.clustering.ClusterMember;
import gw.testharness.clustering.ClusterTest;
import gw.testharness.clustering.SerializableCallable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A cluster test: two application servers, each in its own JVM, started on the cluster's H2 database. The first
 * writes a row through its database connection, the second reads it. The servers stop when the class is done.
 */
public class TwoServersExample extends ClusterTest {
  public void testTwoServersShareTheDatabase() throws Exception {
    ClusterMember a = getServer("a", ALL_ROLES);
    ClusterMember b = getServer("b", ALL_ROLES);
    // Both JVMs exist once getServer returns, before either server is started.
    assertEquals(2, serverJvms().size());
    a.startServer();
    b.startServer();
    assertEquals("a", a.getServerId());
    assertEquals("b", b.getServerId());
    // Server a writes the row and server b reads it, which works only because both use the
    // cluster's one database.
    a.invokeRemotely(sql("CREATE TABLE cluster_note (server VARCHAR(10)); INSERT INTO cluster_note SELECT 'a'"));
    assertEquals("a", b.invokeRemotely(sql("SELECT server FROM cluster_note")));
  }

  /** The JVMs (the servers) this JVM started. */
  public static List<ProcessHandle> serverJvms() {
    // Only direct child processes are counted, and only while they are alive. A process whose
    // command is unknown counts as "" and is left out.
    return ProcessHandle.current().children()
            .filter(p -> p.isAlive() && p.info().command().orElse("").endsWith("/java"))
            .collect(Collectors.toList());
  }

  /** Runs the SQL on the server's database and answers the first column of the first row of a query. */
  private static SerializableCallable<String> sql(final String statements) {
    // A SerializableCallable, so it can be handed to the server's JVM and run there.
    return () -> {
      Connection connection = DatabaseDependencies.getDatabase().getConnectionPool().getConnection();
      String result = null;
      // Statements must be separated by exactly "; ". The result is the first column of the last
      // statement that gives a result set, or null when that set has no rows.
      for (String statement : statements.split("; ")) {
        if (connection.createStatement().execute(statement)) {
          ResultSet rows = connection.createStatement().executeQuery(statement);
          result = rows.next() ? rows.getString(1) : null;
        }
      }
      return result;
    };
  }
}
