// Stand-in for the platform's Oracle support: naming the client, action and module of a session.
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.DBSupport;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class OracleSupport extends DBSupport {
  public static void setConnectionContext(Connection connection, String client, String action, String module) throws SQLException {
    try (CallableStatement call = connection.prepareCall("{ call DBMS_APPLICATION_INFO.SET_MODULE(?, ?) }")) {
      call.setString(1, module);
      call.setString(2, action);
      call.execute();
    }
    try (CallableStatement call = connection.prepareCall("{ call DBMS_SESSION.SET_IDENTIFIER(?) }")) {
      call.setString(1, client);
      call.execute();
    }
  }
}
