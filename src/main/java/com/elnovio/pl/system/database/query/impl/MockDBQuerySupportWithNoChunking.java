/*
 * Implements DBQuerySupport with fixed answers, and reports that the database does not support
 * query chunking. Case sensitivity is the only setting taken from the constructor. It does not
 * escape LIKE patterns, allows 1000 items in an IN list and an unlimited number of bind variables,
 * and never applies a row limit, so count SQL is returned unchanged.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;

import gw.datatype.IDataType;

/**
 * Mocked version of {@link DBQuerySupport} that returns that the database does not support chunking.
 */
public class MockDBQuerySupportWithNoChunking implements DBQuerySupport
{
  private boolean _isDBCaseSensitive;

  public MockDBQuerySupportWithNoChunking(boolean dbCaseSensitive)
  {
    _isDBCaseSensitive = dbCaseSensitive;
  }

  @Override
  public SQLStringBuilderVisitor createSQLStringBuilderVisitor()
  {
    // Returns no visitor, so callers that build SQL through it cannot use this class.
    return null;
  }

  @Override
  public boolean dbIsCaseSensitive()
  {
    return _isDBCaseSensitive;
  }

  @Override
  public String escapeForLikeClause(String s, String escapeChar)
  {
    return s;
  }

  @Override
  public int getMaxInListSize()
  {
    return 1000;
  }

  @Override
  public boolean doesDBSupportQueryChunking()
  {
    return false;
  }

  @Override
  public String getSQLInlineString(Object oValue, IDataType nativeType)
  {
    // Turns the value into an SQL literal through the type's persistent data type.
    return nativeType.asPersistentDataType().toSqlLiteral(oValue);
  }

  @Override
  public boolean addIsNotNullForComparisonOnNullableColumns()
  {
    return false;
  }

  @Override
  public int getViewEntityDirectQueryThreshold()
  {
    return 0;
  }

  @Override
  public int getMaxNumberOfBindVariables()
  {
    return Integer.MAX_VALUE;
  }

  @Override
  public boolean canApplyRowNumLimit(Query query, String countQuerySqlText)
  {
    return false;
  }

  @Override
  public String getSelectLimitedByRowCount(String countQuerySqlText, int rowLimit)
  {
    return countQuerySqlText;
  }

  @Override
  public boolean prefetchDenormSearchValues()
  {
    return false;
  }
}
