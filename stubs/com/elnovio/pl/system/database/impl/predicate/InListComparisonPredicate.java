// Stand-in for the platform's comparison of a column with a list of values (SQL IN).
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;

import java.util.Arrays;

public class InListComparisonPredicate implements Predicate {
  private final DBColumnData _column;
  private final Object[] _values;

  public InListComparisonPredicate(DBColumnData column, Object[] values) {
    _column = column;
    _values = values;
  }

  public DBColumnData getColumn() {
    return _column;
  }

  public Object[] getValues() {
    return _values;
  }

  @Override
  public String toString() {
    return _column + " IN " + Arrays.toString(_values);
  }
}
