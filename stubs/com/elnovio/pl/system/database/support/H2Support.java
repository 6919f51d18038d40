// Stand-in for the platform's H2 support: shutting an H2 database down over a connection of the pool.
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.connection.ConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class H2Support {
  public static void shutdownDB(ConnectionPool pool, boolean gracefully) {
    try (Connection connection = pool.getConnection(); Statement statement = connection.createStatement()) {
      statement.execute(gracefully ? "SHUTDOWN" : "SHUTDOWN IMMEDIATELY");
    } catch (SQLException e) {
      throw new RuntimeException(e);
    } finally {
      pool.disconnectFromDatabase();
    }
  }
}
