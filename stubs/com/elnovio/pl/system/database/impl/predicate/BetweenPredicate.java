// Stand-in for the platform's range condition on a column (SQL BETWEEN).
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;

public interface BetweenPredicate extends Predicate {
  DBColumnData getColumn();

  Object getValue1();

  Object getValue2();
}
