// Stand-in for the platform's SimpleIntHandler: reads the first column of each row as an int.
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SimpleIntHandler extends ResultSetHandler<Integer> {
  @Override
  public void readRow(ResultSet rs) throws SQLException {
    _results.add(rs.getInt(1));
  }
}
