/*
 * Applies a LIKE predicate to a bean collection in place. The test is a prefix match on the
 * value's toString form or, when the predicate is a contains search, a substring match.
 * Case-insensitive predicates lower-case both the pattern and each bean value before testing. The
 * pattern string is compared literally by startsWith or indexOf.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.LikePredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Iterator;

public class LikePredicateBeanEvaluator extends PredicateBeanEvaluator
{

  public LikePredicateBeanEvaluator(Predicate predicate)
  {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source)
  {
    if (getLikePredicate().getColumn() instanceof SQLFunctionColumn)
    {
      throw new IllegalArgumentException("SQL Functions not yet supported for LIKE predicate");
    }
    else
    {
      String value = getLikePredicate().getValue();
      if (getLikePredicate().isIgnoreCase())
        value = value.toLowerCase();
      for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();)
      {
        Bean bean = (Bean) iterator.next();
        Object beanValue = getBeanValue(bean, getLikePredicate().getColumn().getProperty());
        // Null values never match and are removed, which also keeps the toString and toLowerCase
        // calls below from seeing null.
        if (beanValue == null)
        {
          iterator.remove();
        }
        else
        {
          String beanValueStr = beanValue == null ? null : beanValue.toString();
          if (getLikePredicate().isIgnoreCase())
            beanValueStr = beanValueStr.toLowerCase();
          // For example, pattern "ab" keeps "abc" in both modes but keeps "xabc" only for a
          // contains search.
          if (!getLikePredicate().isContainsSearch())
          {
            if (!beanValueStr.startsWith(value))
              iterator.remove();
          }
          else
          if (beanValueStr.indexOf(value) == -1)
            iterator.remove();
        }
      }

    }
  }

  public boolean canFilterPredicate(TableObjectImpl to)
  {
    return getLikePredicate().getColumn().getExposedTableName().equals(to.getAlias());
  }

  private LikePredicate getLikePredicate()
  {
    return (LikePredicate) getPredicate();
  }
}
