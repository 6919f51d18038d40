// Stand-in for the platform's comparison of a column with a value.
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.DBColumnData;

public class ComparisonPredicate implements Predicate {
  private final DBColumnData _column;
  private final Relop _relop;
  private final Object _value;
  private final boolean _ignoreCase;

  public ComparisonPredicate(DBColumnData column, Relop relop, Object value, boolean ignoreCase) {
    _column = column;
    _relop = relop;
    _value = value;
    _ignoreCase = ignoreCase;
  }

  public DBColumnData getColumn() {
    return _column;
  }

  public Relop getRelop() {
    return _relop;
  }

  public Object getValue() {
    return _value;
  }

  public boolean isIgnoreCase() {
    return _ignoreCase;
  }

  @Override
  public String toString() {
    return _column + " " + _relop + " " + _value;
  }
}
