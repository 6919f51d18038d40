// Stand-in for the platform's database-specific rules of building query SQL.
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;

import gw.datatype.IDataType;

public interface DBQuerySupport {
  SQLStringBuilderVisitor createSQLStringBuilderVisitor();

  boolean dbIsCaseSensitive();

  String escapeForLikeClause(String s, String escapeChar);

  int getMaxInListSize();

  boolean doesDBSupportQueryChunking();

  String getSQLInlineString(Object value, IDataType nativeType);

  boolean addIsNotNullForComparisonOnNullableColumns();

  int getViewEntityDirectQueryThreshold();

  int getMaxNumberOfBindVariables();

  boolean canApplyRowNumLimit(Query query, String countQuerySqlText);

  String getSelectLimitedByRowCount(String countQuerySqlText, int rowLimit);

  boolean prefetchDenormSearchValues();
}
