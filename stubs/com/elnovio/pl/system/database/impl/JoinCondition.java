// Stand-in for the platform's join of a query's table to another table.
package com.elnovio.pl.system.database.impl;

import gw.pl.persistence.core.Bean;

public interface JoinCondition {
  TableObjectImpl getChildTableObject();

  /** The value of the parent entity the join matches on. */
  Object getKey(Bean bean);

  boolean childBeanMatches(Bean parentBean, Bean childBean);

  boolean childBeanMatchesValue(Bean childBean, Object value);

  boolean isOuter();
}
