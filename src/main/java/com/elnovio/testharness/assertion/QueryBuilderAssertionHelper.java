/*
 * Asserts on the rows a QueryBuilder returns: runQuery executes it inside a system service
 * transaction, each check tests the row count, and failure messages carry the rendered SQL and its
 * bind parameters.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.archive.QueryBuilder;
import com.elnovio.pl.system.archive.SqlStringBuilder;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryBuilderAssertionHelper extends ObjectAssertionHelper<QueryBuilder, QueryBuilderAssertionHelper> {
  public QueryBuilderAssertionHelper(QueryBuilder query) {
    super(query);
  }

  public void hasEmptyResults() {
    List list = runQuery();
    if (!list.isEmpty()) {
      StringBuilder buffer = new StringBuilder("Query expected to have empty results but got ");
      appendQueryInfo(list, buffer);
      fail(buffer.toString());
    }
  }

  /**
   * Writes the row count, the SQL and the bound values, for example "2 [select ..., parameters =
   * 5, abc]"; the first flag keeps a comma off the front of the list.
   */
  private void appendQueryInfo(List list, StringBuilder buffer) {
    SqlStringBuilder builder = new SqlStringBuilder();
    ArrayList<ADTValuePair> adtValuePairs = new ArrayList<ADTValuePair>();
    // appendSqlTo fills both the SQL builder and the parameter list in one pass.
    value().appendSqlTo(builder, adtValuePairs);
    buffer.append(list.size()).append(" [").append(builder).append(", parameters = ");
    boolean first = true;
    for (ADTValuePair adtValuePair : adtValuePairs) {
      if (first) {
        first = false;
      } else {
        buffer.append(", ");
      }
      buffer.append(adtValuePair.getGWJdbcValue());
    }
    buffer.append("]");
  }

  public ListAssertionHelper<Object> hasOneMatch() {
    List<Object[]> list = runQuery();
    // Any count other than one fails; because fail throws, list.get(0) is only reached with a
    // single row, whose columns become the returned list.
    if (list.size() != 1) {
      StringBuilder buffer = new StringBuilder("Query expected to have only result but got ");
      appendQueryInfo(list, buffer);
      fail(buffer.toString());
    }
    Object[] row = list.get(0);
    return new ListAssertionHelper<Object>(Arrays.asList(row));
  }

  private List<Object[]> runQuery() {
    // A one-element array carries the result out of the anonymous runnable, whose captured locals
    // must be effectively final.
    final List<Object[]>[] results = new List[1];
    try {
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
        @Override
        public void run() throws Exception {
          results[0] = value().execute();
        }
      }));
    } catch (TransactionException e) {
      // Transaction failures are rethrown unchecked so callers need no throws clause.
      throw new RuntimeException(e);
    }
    return results[0];
  }

}
