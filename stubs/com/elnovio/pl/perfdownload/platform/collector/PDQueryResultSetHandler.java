// Stand-in for the platform's reader of one row of a performance download query.
package com.elnovio.pl.perfdownload.platform.collector;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface PDQueryResultSetHandler {
  void readRow(ResultSet resultSet) throws SQLException;
}
