/*
 * Narrows a collection of beans in place to those whose column value lies between the predicate's
 * two bound values, as judged by ObjectValueComparator.compareBetweenValues.
 * PredicateBeanEvaluatorFactory creates it for between predicates, and RestrictionBeanEvaluator
 * calls filter only after canFilterPredicate confirms the column belongs to the current table
 * alias.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.BetweenPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Iterator;

public class BetweenPredicateBeanEvaluator extends PredicateBeanEvaluator
{

  public BetweenPredicateBeanEvaluator(Predicate predicate)
  {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source)
  {
    Object value1 = getBetweenPredicate().getValue1();
    Object value2 = getBetweenPredicate().getValue2();
    // Function columns are rejected before any bean is looked at, so the collection is left
    // unchanged when this throws.
    if (getBetweenPredicate().getColumn() instanceof SQLFunctionColumn)
    {
      throw new IllegalArgumentException("Functions not supported in between columns");
    }
    else
    {
      for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();)
      {
        Bean bean = (Bean) iterator.next();
        Object beanValue = getBeanValue(bean, getBetweenPredicate().getColumn().getProperty());
        // Removal goes through the iterator, so the passed collection must support
        // Iterator.remove.
        if (!ObjectValueComparator.compareBetweenValues(beanValue, value1, value2))
          iterator.remove();
      }

    }
  }

  public boolean canFilterPredicate(TableObjectImpl to)
  {
    return getBetweenPredicate().getColumn().getExposedTableName().equals(to.getAlias());
  }

  private BetweenPredicate getBetweenPredicate()
  {
    return (BetweenPredicate) getPredicate();
  }
}
