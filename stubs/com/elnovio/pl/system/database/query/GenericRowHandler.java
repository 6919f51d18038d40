// Stand-in for the platform's GenericRowHandler: reads each row into an array, each column as its JDBC type.
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.ResultSetHandler;

import gw.datatype.GWJdbcType;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GenericRowHandler extends ResultSetHandler<Object[]> {
  private final GWJdbcType[] _columnTypes;

  public GenericRowHandler(GWJdbcType[] columnTypes) {
    _columnTypes = columnTypes;
  }

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    Object[] row = new Object[_columnTypes.length];
    for (int i = 0; i < row.length; i++) {
      int column = i + 1;
      switch (_columnTypes[i]) {
        case BIT: row[i] = rs.getBoolean(column); break;
        case INTEGER: row[i] = rs.getInt(column); break;
        case BIGINT: row[i] = rs.getLong(column); break;
        case DECIMAL: row[i] = rs.getBigDecimal(column); break;
        case TIMESTAMP: row[i] = rs.getTimestamp(column); break;
        case VARCHAR: case CLOB: row[i] = rs.getString(column); break;
        default: row[i] = rs.getObject(column);
      }
      if (rs.wasNull()) {
        row[i] = null;
      }
    }
    _results.add(row);
  }
}
