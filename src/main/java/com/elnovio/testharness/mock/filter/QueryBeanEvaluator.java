/*
 * Evaluates a query in memory by handing its primary table object to a TableObjectBeanEvaluator,
 * which produces the result.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.testharness.mock.EntitySourceMock;

public class QueryBeanEvaluator
{

  public QueryBeanEvaluator(Query query)
  {
    _query = query;
  }

  public QueryBeanEvaluatorResult filter()
  {
    // The no-argument form requires the configured entity source to be an EntitySourceMock;
    // otherwise the cast throws ClassCastException.
    return filter((EntitySourceMock)DatabaseDependencies.getEntitySource());
  }

  @SuppressWarnings({"unchecked"})
  public QueryBeanEvaluatorResult filter(EntitySourceMock source)
  {
    TableObjectBeanEvaluator tableObjectBeanEvaluator = new TableObjectBeanEvaluator((TableObjectImpl) _query.getPrimaryTableObject());
    return tableObjectBeanEvaluator.filter(source);
  }

  Query _query;
}
