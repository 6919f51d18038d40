// Stand-in for the platform's database types; the current one is the configured database's.
package com.elnovio.pl.system.database;

public enum DBType {
  H2, ORACLE, SQL_SERVER, DB2, POSTGRESQL;

  public static DBType getCurrentType() {
    return DatabaseDependencies.getDatabaseConfiguration().getDBType();
  }

  public boolean isOracle() {
    return this == ORACLE;
  }

  public boolean isSQLServer() {
    return this == SQL_SERVER;
  }

  public boolean isDB2() {
    return this == DB2;
  }

  public boolean isH2() {
    return this == H2;
  }

  /** Whether the database is a cloud-hosted (AWS RDS) one, as the system property gw.db.aws.rds says. */
  public boolean isAwsRdsDatabase() {
    return Boolean.getBoolean("gw.db.aws.rds");
  }
}
