// Stand-in for the platform's IN (or NOT IN) subquery condition.
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.TableObjectImpl;

public interface TableObjectINSubqueryPredicate extends Predicate {
  DBColumnData getColumn();

  TableObjectImpl getInnerTO();

  DBColumnData getInnerColumn();

  boolean isConvertToNotIn();
}
