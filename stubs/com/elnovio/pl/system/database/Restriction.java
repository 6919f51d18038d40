// Stand-in for the platform's conditions on the rows of a query's table, joined by AND.
package com.elnovio.pl.system.database;

import com.elnovio.commons.util.Relop;

import gw.entity.IEntityPropertyInfo;

public interface Restriction {
  void compareEquals(IEntityPropertyInfo property, Object value, boolean ignoreCase);

  void compare(IEntityPropertyInfo property, Relop relop, Object value, boolean ignoreCase);

  void compareValueListWithInClause(IEntityPropertyInfo property, Object[] values);

  /** The text column starts with the value (SQL LIKE 'value%'); negated, it does not. */
  void compareStartsWith(IEntityPropertyInfo property, String value, boolean ignoreCase, boolean negated);

  /** The text column contains the value (SQL LIKE '%value%'); negated, it does not. */
  void compareContains(IEntityPropertyInfo property, String value, boolean ignoreCase, boolean negated);

  /** No entity of the query has the key that the link property holds (NOT EXISTS). */
  void joinQueryAsNotExistsSubselect(IEntityPropertyInfo linkProperty, Query<? extends entity.KeyableBean> query);

  /** Whether retired entities pass too; they do not by default. */
  void setFindRetiredBeans(boolean findRetiredBeans);
}
