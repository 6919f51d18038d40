// Stand-in for the platform's naming of the tables of a query: t0 for the primary table, then its joined tables.
package com.elnovio.pl.system.database.impl;

import java.util.Iterator;

public class TableAliasGenerator {
  public static void generate(com.elnovio.pl.system.database.TableObject primary) {
    generate((TableObjectImpl) primary, new int[]{0});
  }

  private static void generate(TableObjectImpl table, int[] next) {
    table.setAlias("t" + next[0]++);
    for (Iterator<JoinCondition> it = table.getAllJoinConditionsIterator(); it.hasNext(); ) {
      generate(it.next().getChildTableObject(), next);
    }
  }
}
