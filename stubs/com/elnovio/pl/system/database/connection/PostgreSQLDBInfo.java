// Stand-in for the platform's PostgreSQL connection settings, with the administrator account.
package com.elnovio.pl.system.database.connection;

public abstract class PostgreSQLDBInfo extends DBInfo {
  public abstract String getSystemUsername();

  public abstract String getSystemPassword();
}
