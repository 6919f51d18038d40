// Stand-in for the platform's ResultSetHandler: collects what readRow makes of each row of a query.
package com.elnovio.pl.system.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class ResultSetHandler<T> {
  protected final List<T> _results = new ArrayList<>();

  public abstract void readRow(ResultSet rs) throws SQLException;

  public List<T> getResults() {
    return _results;
  }
}
