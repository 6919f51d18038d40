/*
 * Removes every bean that fails a comparison predicate from a bean collection. The column value
 * can be compared against a literal, against another property of the same bean, or against
 * matching properties of other beans held by the EntitySourceMock. When the column is an aggregate
 * function, the aggregate is computed once over the whole incoming collection. That single value
 * then stands in for each bean's column value during the filtering pass.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ComparisonPredicateBeanEvaluator extends PredicateBeanEvaluator
{

  public ComparisonPredicateBeanEvaluator(Predicate predicate)
  {
    super(predicate);
  }

  @SuppressWarnings({"unchecked"})
  public void filter(Collection evaluatorResult, EntitySourceMock source)
  {
    DBColumnData column = getComparisonPredicate().getColumn();
    Object aggregateBeanValue = null;
    // The aggregate inputs are gathered before the filtering loop because removing beans first
    // would change what the aggregate is computed over.
    if (column instanceof SQLFunctionColumn)
    {
      SQLFunctionColumn sqlColumn = (SQLFunctionColumn) column;
      if (sqlColumn.getFunction() instanceof AggregateFunction)
      {
        List values = new ArrayList();
        for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();)
        {
          Bean bean = (Bean) iterator.next();
          Object beanValue = getBeanValue(bean, column.getProperty());
          values.add(beanValue);
        }

        // A null aggregate result is treated below as no aggregate, so each bean's own column
        // value is used instead.
        aggregateBeanValue = ((AggregateFunction) ((SQLFunctionColumn) column).getFunction()).getAggregateValue(values);
      }
      else
      {
        throw new IllegalArgumentException("Non aggregate functions not support in comparison predicat");
      }
    }
    for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();)
    {
      Bean bean = (Bean) iterator.next();
      boolean foundMatch;
      Object predicateValue;
      predicateValue = getComparisonPredicate().getValue();
      // A value that is itself a property reference is resolved against the current bean, which
      // turns the predicate into a comparison between two fields of the same bean.
      if (predicateValue instanceof IEntityPropertyInfo)
        predicateValue = getBeanValue(bean, (IEntityPropertyInfo) predicateValue);

      Object beanValue = aggregateBeanValue != null ? aggregateBeanValue : getBeanValue(bean, column.getProperty());
      // A column on the right side works like a join. If TypeUtil finds the bean's type and the
      // column's owning entity type assignable, the property is read from the bean itself.
      // Otherwise every bean of the owning type in the source is scanned, and the bean survives if
      // any one of them compares true.
      if (predicateValue instanceof DBColumnData)
      {
        DBColumnData predicateColumn = (DBColumnData) predicateValue;
        IEntityPropertyInfo childProp = predicateColumn.getProperty();
        if (TypeUtil.isNominallyOrStructurallyAssignable(bean.getIntrinsicType(), childProp.getOwnersType_Entity()))
        {
          foundMatch = ObjectValueComparator.compareValues(getComparisonPredicate().getRelop(), beanValue, getBeanValue(bean, childProp));
        }
        else
        {
          foundMatch = false;
          for (Iterator iterator1 = source.getAllBeansByType(childProp.getOwnersType_Entity()).iterator(); iterator1.hasNext();)
          {
            Bean childBean = (Bean) iterator1.next();
            Object childBeanValue = getBeanValue(childBean, childProp);
            // Null on either side never matches in the scan, so a bean with a null column value is
            // removed whenever this branch runs.
            if (beanValue != null && childBeanValue != null && ObjectValueComparator.compareValues(getComparisonPredicate().getRelop(), beanValue, childBeanValue))
            {
              foundMatch = true;
              break;
            }
          }

        }
      }
      else
      {
        foundMatch = ObjectValueComparator.compareValues(getComparisonPredicate().getRelop(), beanValue, predicateValue);
      }
      if (!foundMatch)
        iterator.remove();
    }

  }

  /**
   * Only the left-hand column's table alias is checked; a right-hand column may belong to another
   * table and is handled inside filter.
   */
  public boolean canFilterPredicate(TableObjectImpl to)
  {
    return getComparisonPredicate().getColumn().getExposedTableName().equals(to.getAlias());
  }

  private ComparisonPredicate getComparisonPredicate()
  {
    return (ComparisonPredicate) getPredicate();
  }
}
