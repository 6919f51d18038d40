// Stand-in for the platform's loading of the JDBC drivers of a database type.
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBType;

public class DriverSupport {
  /** Loads the driver class when it is on the class path. */
  public static void initDrivers(DBType type) {
    String driver;
    switch (type) {
      case H2:
        driver = "org.h2.Driver";
        break;
      case POSTGRESQL:
        driver = "org.postgresql.Driver";
        break;
      case ORACLE:
        driver = "oracle.jdbc.OracleDriver";
        break;
      case SQL_SERVER:
        driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        break;
      default:
        driver = "com.ibm.db2.jcc.DB2Driver";
    }
    try {
      Class.forName(driver);
    } catch (ClassNotFoundException e) {
      System.err.println("JDBC driver " + driver + " is not on the class path");
    }
  }
}
