/*
 * Keeps only beans whose column value equals at least one entry of an IN-list predicate, removing
 * the rest from the passed collection in place. Each list entry that is a KeyableBean is replaced
 * by its ID before comparison. That way entity entries are compared against the raw field value
 * that getBeanValue reads.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.InListComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import entity.KeyableBean;

import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Iterator;

public class InListComparisonPredicateBeanEvaluator extends PredicateBeanEvaluator
{

  public InListComparisonPredicateBeanEvaluator(Predicate predicate)
  {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source)
  {
    // Function columns throw before any bean is removed.
    if (getInlistPredicate().getColumn() instanceof SQLFunctionColumn)
    {
      throw new IllegalArgumentException("SQL Functions not yet supported for in list predicate");
    }
    else
    {
      for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();)
      {
        Bean bean = (Bean) iterator.next();
        Object beanValue = getBeanValue(bean, getInlistPredicate().getColumn().getProperty());
        boolean found = false;
        Object values[] = getInlistPredicate().getValues();
        // The search stops at the first equal entry; an empty list removes every bean.
        for (int i = 0; i < values.length; i++)
        {
          Object value = values[i];
          if (value instanceof KeyableBean)
            value = ((KeyableBean) value).getID();
          if (ObjectValueComparator.compareValues(Relop.EQ_RELOP, beanValue, value))
          {
            found = true;
            break;
          }
        }

        if (!found)
          iterator.remove();
      }
    }
  }

  public boolean canFilterPredicate(TableObjectImpl to)
  {
    return getInlistPredicate().getColumn().getExposedTableName().equals(to.getAlias());
  }

  private InListComparisonPredicate getInlistPredicate()
  {
    return (InListComparisonPredicate) getPredicate();
  }
}
