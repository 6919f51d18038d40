/*
 * Filters a collection of beans in place by an EXISTS-style subquery predicate. For each bean it
 * evaluates the inner table object against the mock source, then keeps or drops the bean depending
 * on whether any inner bean's column value equals the bean's own column value.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectExistsSubqueryPredicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Iterator;

public class TableObjectExistsSubqueryPredicateBeanEvaluator extends PredicateBeanEvaluator {

  public TableObjectExistsSubqueryPredicateBeanEvaluator(Predicate predicate) {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source) {

    for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      TableObjectBeanEvaluator beanEval = new TableObjectBeanEvaluator(getExistsPredicate().getInnerTO());
      // The inner query is rebuilt and re-run for every outer bean, although its result does not
      // depend on that bean; it throws if the subquery leaves predicates unevaluated.
      QueryBeanEvaluatorResult queryBeanEvaluatorResult = beanEval.filter(source);

      Object beanValue = getBeanValue(bean, getExistsPredicate().getOurColumn());

      boolean found = false;
      for (Iterator kidIt = queryBeanEvaluatorResult.getPrimaryBeans().iterator(); kidIt.hasNext();) {
        Bean kidBean = (Bean) kidIt.next();
        IEntityPropertyInfo ourFieldToTest = getExistsPredicate().getInnerTOColumn();
        Object kidBeanValue = getBeanValue(kidBean, ourFieldToTest);

        if (ObjectValueComparator.compareValues(Relop.EQ_RELOP, beanValue, kidBeanValue)) {
          found = true;
          break;
        }
      }

      // With no conversion, a bean without a match is removed; with isConvertToNotIn true, a bean
      // with a match is removed instead (found=true, convert=true drops it).
      if (found == getExistsPredicate().isConvertToNotIn()) {
        iterator.remove();
      }
    }
  }

  public boolean canFilterPredicate(TableObjectImpl to) {
    return true;
  }

  private TableObjectExistsSubqueryPredicate getExistsPredicate() {
    return (TableObjectExistsSubqueryPredicate)getPredicate();
  }
}
