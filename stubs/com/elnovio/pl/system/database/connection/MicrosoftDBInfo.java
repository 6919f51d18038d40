// Stand-in for the platform's SQL Server connection settings.
package com.elnovio.pl.system.database.connection;

public abstract class MicrosoftDBInfo extends DBInfo {
  private String _reportedDBServer;

  /** The server name (with its instance) as the server reports it for itself. */
  public void setDBServer(String dbServer) {
    _reportedDBServer = dbServer;
  }
}
