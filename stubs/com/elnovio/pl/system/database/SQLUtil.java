// Stand-in for the platform's SQL helpers: a value as an SQL literal (a key as its number, text quoted).
package com.elnovio.pl.system.database;

import gw.pl.persistence.core.Key;

public class SQLUtil {
  public static String getSQLStringValue(Object value) {
    if (value instanceof Key) {
      return String.valueOf(((Key) value).getValue());
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? "1" : "0";
    }
    if (value instanceof Number) {
      return value.toString();
    }
    if (value instanceof java.util.Date) {
      return "TIMESTAMP '" + new java.sql.Timestamp(((java.util.Date) value).getTime()) + "'";
    }
    return "'" + value.toString().replace("'", "''") + "'";
  }
}
