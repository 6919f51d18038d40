// Stand-in for the platform's GWJdbcType: the JDBC-level type of a column.
package gw.datatype;

import java.util.Date;

public enum GWJdbcType {
  VARCHAR, BIT, INTEGER, BIGINT, DECIMAL, TIMESTAMP, BLOB, CLOB, SPATIAL_POINT, SPATIAL_POLYGON;

  /** The type that holds values of the given Java class. */
  public static GWJdbcType valueOf(Class<?> javaClass) {
    if (Boolean.class.equals(javaClass)) {
      return BIT;
    } else if (Integer.class.equals(javaClass)) {
      return INTEGER;
    } else if (Long.class.equals(javaClass)) {
      return BIGINT;
    } else if (Number.class.isAssignableFrom(javaClass)) {
      return DECIMAL;
    } else if (Date.class.isAssignableFrom(javaClass)) {
      return TIMESTAMP;
    } else if (byte[].class.equals(javaClass)) {
      return BLOB;
    }
    return VARCHAR;
  }
}
