// Stand-in for the platform's archive query builder: renders its SQL with bind parameters and runs it.
package com.elnovio.pl.system.archive;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.List;

public interface QueryBuilder {
  void appendSqlTo(SqlStringBuilder builder, List<ADTValuePair> parameters);

  List<Object[]> execute();
}
