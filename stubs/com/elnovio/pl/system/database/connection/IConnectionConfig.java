// Stand-in for the platform's settings of the connections to a database (its configuration's database element).
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.server.config.database.DbcpConnectionPoolXMLNode;

public interface IConnectionConfig {
  String getName();

  DBType getDbType();

  boolean isDBCPConnectionPool();

  DbcpConnectionPoolXMLNode getDbcpConnectionPool();
}
