// Stand-in for the platform's PostgreSQL SQL support.
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.DBSupport;

import gw.datatype.GWJdbcType;

public class PostgreSQLSupport extends DBSupport {
  /** SQL for the interval between two timestamp expressions, in milliseconds. */
  public String getDiffInMillisecsSQL(String fromTimestamp, String toTimestamp) {
    return "(EXTRACT(EPOCH FROM (" + toTimestamp + " - " + fromTimestamp + ")) * 1000)";
  }

  /** A value as a SQL literal of the given type. */
  public String getSQLStringValue(Object value, GWJdbcType type) {
    if (value == null) {
      return "NULL";
    }
    String quoted = "'" + value.toString().replace("'", "''") + "'";
    return type == GWJdbcType.TIMESTAMP ? "TIMESTAMP " + quoted : quoted;
  }
}
