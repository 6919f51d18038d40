// Stand-in for the platform's internal entity query: the entities of a type that pass the restriction of its table.
package com.elnovio.pl.system.database;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

public interface Query<T> {
  IQueryBeanResult<T> getProcessor();

  TableObject getPrimaryTableObject();

  IEntityType getQueryType();

  /** The type of the entities the query returns. */
  default IEntityType getReturnType() {
    return getQueryType();
  }

  default boolean isDistinct() {
    return false;
  }
}
