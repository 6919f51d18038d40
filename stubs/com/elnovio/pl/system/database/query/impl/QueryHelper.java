// Stand-in for the platform's helper that runs entity queries.
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;

import java.util.List;

public interface QueryHelper {
  /** The entities the query finds, sorted by the columns, from the start row on (chunk size -1 for all). */
  List fetchBeansDirectly(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize);
}
