// Stand-in for the platform's starts-with or contains condition on a text column (SQL LIKE).
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;

public interface LikePredicate extends Predicate {
  DBColumnData getColumn();

  String getValue();

  boolean isIgnoreCase();

  boolean isContainsSearch();
}
