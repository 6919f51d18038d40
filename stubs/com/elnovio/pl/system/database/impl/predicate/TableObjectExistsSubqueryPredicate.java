// Stand-in for the platform's EXISTS (or NOT EXISTS) subquery condition.
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.TableObjectImpl;

import gw.entity.IEntityPropertyInfo;

public interface TableObjectExistsSubqueryPredicate extends Predicate {
  TableObjectImpl getInnerTO();

  IEntityPropertyInfo getOurColumn();

  IEntityPropertyInfo getInnerTOColumn();

  boolean isConvertToNotIn();
}
