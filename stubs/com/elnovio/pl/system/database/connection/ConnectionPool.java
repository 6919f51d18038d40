// Stand-in for the platform's pool of database connections to the configured database.
package com.elnovio.pl.system.database.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionPool {
  private final DBInfo _dbInfo;
  private final List<Connection> _connections = new ArrayList<Connection>();

  public ConnectionPool(DBInfo dbInfo) {
    _dbInfo = dbInfo;
  }

  public synchronized Connection getConnection() throws SQLException {
    Connection connection = DriverManager.getConnection(_dbInfo.getJdbcUrl(), _dbInfo.getDBUser(), _dbInfo.getDBPassword());
    _connections.add(connection);
    return connection;
  }

  /** Closes every connection the pool handed out. */
  public synchronized void disconnectFromDatabase() {
    for (Connection connection : _connections) {
      try {
        connection.close();
      } catch (SQLException e) {
        // already gone
      }
    }
    _connections.clear();
  }
}
