/*
 * Filters beans in place by an IN-subquery predicate. Each bean's outer column value is compared
 * for equality with the inner column value of every bean the inner table object yields from the
 * mock source, and the bean is kept or dropped by that match and the predicate's NOT IN flag.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectINSubqueryPredicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Iterator;

public class TableObjectINSubqueryPredicateBeanEvaluator extends PredicateBeanEvaluator {

  public TableObjectINSubqueryPredicateBeanEvaluator(Predicate predicate) {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source) {

    // Checked before the loop, so a function column throws even when the collection is empty.
    if (getInPredicate().getColumn() instanceof SQLFunctionColumn) {
      throw new IllegalArgumentException("SQL function column not supported for sub select");
    }

    for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      TableObjectBeanEvaluator beanEval = new TableObjectBeanEvaluator(getInPredicate().getInnerTO());
      // Re-evaluated for each outer bean; throws if the inner query leaves predicates unevaluated.
      QueryBeanEvaluatorResult queryBeanEvaluatorResult = beanEval.filter(source);

      Object beanValue = getBeanValue(bean, getInPredicate().getColumn().getProperty());

      boolean found = false;
      for (Iterator kidIt = queryBeanEvaluatorResult.getPrimaryBeans().iterator(); kidIt.hasNext();) {
        Bean kidBean = (Bean) kidIt.next();
        IEntityPropertyInfo ourFieldToTest = getInPredicate().getInnerColumn().getProperty();
        Object kidBeanValue = getBeanValue(kidBean, ourFieldToTest);

        if (ObjectValueComparator.compareValues(Relop.EQ_RELOP, beanValue, kidBeanValue)) {
          found = true;
          break;
        }
      }

      // found=false with convert=false removes the bean (no IN match); found=true with
      // convert=true removes it (NOT IN hit).
      if (found == getInPredicate().isConvertToNotIn()) {
        iterator.remove();
      }
    }
  }

  /**
   * Only a table object whose alias equals the column's exposed table name takes this predicate;
   * otherwise TableObjectBeanEvaluator leaves it among the left-over predicates.
   */
  public boolean canFilterPredicate(TableObjectImpl to) {
    return getInPredicate().getColumn().getExposedTableName().equals(to.getAlias());
  }

  private TableObjectINSubqueryPredicate getInPredicate() {
    return (TableObjectINSubqueryPredicate)getPredicate();
  }
}
