// Stand-in for the platform's conditions on the rows of a query's table, joined by AND.
package com.elnovio.pl.system.database;

import com.elnovio.commons.util.Relop;

import gw.entity.IEntityPropertyInfo;

public interface Restriction {
  void compareEquals(IEntityPropertyInfo property, Object value, boolean ignoreCase);

  void compare(IEntityPropertyInfo property, Relop relop, Object value, boolean ignoreCase);

  void compareValueListWithInClause(IEntityPropertyInfo property, Object[] values);

  /** Whether retired entities pass too; they do not by default. */
  void setFindRetiredBeans(boolean findRetiredBeans);
}
