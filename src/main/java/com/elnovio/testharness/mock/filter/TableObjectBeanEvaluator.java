package com.elnovio.testharness.mock.filter;

import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.ForwardJoinCondition;
import com.elnovio.pl.system.database.impl.JoinCondition;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import entity.KeyableBean;

import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a query's table object against the beans held by a mock entity source, in memory, and
 * recursively evaluates each joined child table object.
 */
public class TableObjectBeanEvaluator {

  private TableObjectImpl _tableObject;

  public TableObjectBeanEvaluator(TableObjectImpl tableObject) {
    _tableObject = tableObject;
  }

  /**
   * Top-level entry: starts with no inherited predicates, and every predicate the restriction or
   * the joins pass outward must be consumed somewhere in the join tree, otherwise this throws.
   */
  public QueryBeanEvaluatorResult filter(EntitySourceMock source) {
    ArrayList leftOverPredicates = new ArrayList();
    QueryBeanEvaluatorResult queryBeanEvaluatorResult = filter(source, leftOverPredicates, null, null);

    if (leftOverPredicates.size() != 0) {
      throw new IllegalArgumentException("Left over predicates that weren't evaluated were found " + leftOverPredicates);
    }

    return queryBeanEvaluatorResult;
  }

  /**
   * @param source               - mock source
   * @param leftOverPredicates   - any predicates that should be processed by an outer query bean evaluator
   * @param joinFilterValues     - filter the beans by the column values in this collection referenced by joinCondition
   * @param joinCondition        - the key to use to filter the objects specified by joinFilterValues
   * @return the beans of this table object that pass the filters
   */
  private QueryBeanEvaluatorResult filter(EntitySourceMock source, Collection leftOverPredicates, Collection joinFilterValues, JoinCondition joinCondition) {

    Collection beans = source.getAllBeansByType(_tableObject.getPrimaryObjectType());

    QueryBeanEvaluatorResult queryBeanEvaluatorResult =  new QueryBeanEvaluatorResult();
    queryBeanEvaluatorResult.addPrimaryBeans(beans);

    // Predicates passed down from an outer evaluator are applied here only if this table object
    // can handle them; the ones applied are removed from the shared list so no other level applies
    // them again.
    for (Iterator iterator = leftOverPredicates.iterator(); iterator.hasNext();) {
      Predicate predicate = (Predicate) iterator.next();
      PredicateBeanEvaluator evaluator = PredicateBeanEvaluatorFactory.get(predicate);
      if(evaluator.canFilterPredicate(_tableObject)) {
        evaluator.filter(queryBeanEvaluatorResult.getPrimaryBeans(), source);
        iterator.remove();
      }
    }
    
    RestrictionBeanEvaluator restrictionBeanEvaluator = new RestrictionBeanEvaluator((DBRestriction) _tableObject.getRestriction(), _tableObject);
    // Predicates the restriction cannot handle on this table object are added to the shared list
    // so that a joined table object evaluated later can take them.
    leftOverPredicates.addAll(restrictionBeanEvaluator.filter(queryBeanEvaluatorResult.getPrimaryBeans(), source));

    //handle foreign key value filters now
    if (joinFilterValues != null) {
      // Only marks beans whose join key matches none of the parent's values; removeBeans
      // afterwards applies the removals, so the primary collection is not changed while it is
      // being iterated.
      for (Iterator iterator = queryBeanEvaluatorResult.getPrimaryBeans().iterator(); iterator.hasNext();) {
        Bean bean = (Bean) iterator.next();
        if (!beanMatchesElementInCollection(joinFilterValues, joinCondition, bean)) {
          queryBeanEvaluatorResult.removePrimaryBean(bean);
        }
      }
      queryBeanEvaluatorResult.removeBeans();
    }

    // Handle join conditions referenced by pre-into joins (at this point in filter() this table object is the lhs)
    for (Iterator iterator = _tableObject.getAllJoinConditionsIterator(); iterator.hasNext();) {
      JoinCondition joinCondition2 = (JoinCondition) iterator.next();
      if (joinCondition2 instanceof ForwardJoinCondition) {
        filterForwardJoin(joinCondition2, queryBeanEvaluatorResult, leftOverPredicates, source);
      } else {
        filterReverseJoin(joinCondition2, queryBeanEvaluatorResult, leftOverPredicates, source);
      }
    }

    return queryBeanEvaluatorResult;
  }

  /**
   * Returns true on the first value that matches; an empty value collection matches nothing, so
   * every bean is removed.
   */
  private boolean beanMatchesElementInCollection(Collection joinFilterValues, JoinCondition joinCondition, Bean bean) {
    for (Iterator iterator1 = joinFilterValues.iterator(); iterator1.hasNext();) {
      Object value = iterator1.next();
      if (joinCondition.childBeanMatchesValue(bean, value)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Applies the child table object's having restriction to each primary bean's group of matching
   * child beans and removes the primary beans whose group fails it. Does nothing when there is no
   * having restriction.
   */
  private void filterHaving(EntitySourceMock source, JoinCondition joinCondition, QueryBeanEvaluatorResult beanResults, Collection primaryBeans, Collection childBeans) {
    List beansToRemove = new ArrayList();
    if (joinCondition.getChildTableObject()._havingRestriction != null) {
      // Put all beans on the aggregate table object for each primary table object
      Map havingMap = new HashMap();
      for (Iterator iterator1 = primaryBeans.iterator(); iterator1.hasNext();) {
        Bean bean = (Bean) iterator1.next();
        List havingList = (List) havingMap.get(bean);
        if (havingList == null) {
          havingList = new ArrayList();
          havingMap.put(bean, havingList);
        }
        havingList.addAll(getAllBeansThatMatchJoinCondition(childBeans, joinCondition, bean));
      }

      // Now go through the map and determine which don't match the having - we'll delete these from the primary beans list
      for (Iterator iterator = havingMap.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        List list = (List) entry.getValue();
        // The filter runs on a copy, so the group list in the map is left as it was; the bean is
        // dropped only when no child in its group passes.
        final RestrictionBeanEvaluator havingBeanEvaluator = new RestrictionBeanEvaluator(joinCondition.getChildTableObject()._havingRestriction, joinCondition.getChildTableObject());
        List filterList = new ArrayList(list);
        havingBeanEvaluator.filter(filterList, source);
        if(filterList.size() == 0) {  // no joined column
          beansToRemove.add(entry.getKey());
        }
      }

      for (Iterator iterator = beanResults.getPrimaryBeans().iterator(); iterator.hasNext();) {
        Bean bean = (Bean) iterator.next();
        if (collectionContainsValue(beansToRemove, bean)) {
          beanResults.removePrimaryBean(bean);
        }
      }
      beanResults.removeBeans();
    }
  }

  private Collection getAllBeansThatMatchJoinCondition(Collection additionalBeans, JoinCondition joinCondition, Bean bean) {
    Collection matches = new ArrayList();
    for (Iterator iterator2 = additionalBeans.iterator(); iterator2.hasNext();) {
      Bean childBean = (Bean) iterator2.next();
      if (joinCondition.childBeanMatches(bean, childBean)) {
        matches.add(childBean);
      }
    }
    return matches;
  }

  /**
   * A null value never matches, and a null element in the collection would throw on equals.
   */
  private boolean collectionContainsValue(Collection collection, Object ourFieldValue) {
    if (ourFieldValue != null) {
      for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
        Object o =  iterator.next();
          if (o.equals(ourFieldValue)) {
              return true;
          }
      }
    }
    return false;
  }

  /**
   * Reverse join: the key comes from each parent bean, and the child evaluator keeps only children
   * that match one of those keys.
   */
  private void filterReverseJoin(JoinCondition joinCondition, QueryBeanEvaluatorResult queryBeanEvaluatorResult, Collection leftOverPredicates, EntitySourceMock source) {
    TableObjectBeanEvaluator childBeanEvaluator = new TableObjectBeanEvaluator(joinCondition.getChildTableObject());

    Collection joinFilterValues = new ArrayList();
    for (Iterator iterator = queryBeanEvaluatorResult.getPrimaryBeans().iterator(); iterator.hasNext();) {
      // The cast requires every primary bean here to be a KeyableBean.
      KeyableBean bean = (KeyableBean) iterator.next();
      joinFilterValues.add(joinCondition.getKey(bean));
    }

    //joinTOResult should only contain rhs beans, but there can be many of the same primary key
    QueryBeanEvaluatorResult joinTOResult = childBeanEvaluator.filter(source, leftOverPredicates, joinFilterValues, joinCondition);

    // iterate over primary beans, look for matched join condition among the joinTOResults
    // remove any without a join match
    Collection foundBeans = new ArrayList();
    // A primary bean that matches k children is recorded as a duplicate k-1 times, following join
    // row multiplication; e.g. 3 matching children give 2 duplicate entries. Inner joins drop
    // beans with no match, while outer joins keep them.
    for (Iterator iterator = queryBeanEvaluatorResult.getPrimaryBeans().iterator(); iterator.hasNext();) {
      KeyableBean bean = (KeyableBean) iterator.next();
      boolean found = false;
      for (Iterator iterator1 = joinTOResult.getPrimaryBeans().iterator(); iterator1.hasNext();) {
        Bean childBean = (Bean) iterator1.next();
        if (joinCondition.childBeanMatches(bean, childBean)) {
          // foundBeans gets one entry per match, so the having check groups only parents that
          // matched, and a parent with repeated matches appears more than once.
          foundBeans.add(bean);
              if(found) {
              // there was already a join match
                queryBeanEvaluatorResult.addDuplicatePrimaryBean(bean);
              }
          found = true;
        }
      }
      if (!found && !joinCondition.isOuter()) {
        queryBeanEvaluatorResult.removePrimaryBean(bean);
      }
    }
    queryBeanEvaluatorResult.removeBeans();

    filterHaving(source, joinCondition, queryBeanEvaluatorResult, foundBeans, joinTOResult.getPrimaryBeans());
  }

  /**
   * Forward join: null keys are skipped, so a parent with a null foreign key can survive only when
   * the join is outer.
   */
  private void filterForwardJoin(JoinCondition joinCondition, QueryBeanEvaluatorResult queryBeanEvaluatorResult, Collection leftOverPredicates, EntitySourceMock source) {
    TableObjectBeanEvaluator childBeanEvaluator = new TableObjectBeanEvaluator(joinCondition.getChildTableObject());

    Collection joinFilterValues = new ArrayList();
    for (Iterator iterator = queryBeanEvaluatorResult.getPrimaryBeans().iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      Object fieldValue = joinCondition.getKey(bean);
      if (fieldValue != null) {
        joinFilterValues.add(fieldValue);
      }
    }

    //joinTOResult should only contain rhs beans, but there can be many of the same primary key
    QueryBeanEvaluatorResult joinTOResult = childBeanEvaluator.filter(source, leftOverPredicates, joinFilterValues, joinCondition);

    // iterate over primary beans, look for matched join condition among the joinTOResults
    // remove any without a join match
    for (Iterator iterator = queryBeanEvaluatorResult.getPrimaryBeans().iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      boolean found = false;
      for (Iterator iterator1 = joinTOResult.getPrimaryBeans().iterator(); iterator1.hasNext();) {
        KeyableBean childBean = (KeyableBean) iterator1.next();
        // Unlike the reverse join, a forward match is treated as unique, so the loop stops at the
        // first match and records no duplicates.
        if (joinCondition.childBeanMatches(bean, childBean)) {
          found = true;
          break;
        }
      }
      if (!found && !joinCondition.isOuter()) {
        queryBeanEvaluatorResult.removePrimaryBean(bean);
      }
    }
    queryBeanEvaluatorResult.removeBeans();

    filterHaving(source, joinCondition, queryBeanEvaluatorResult, queryBeanEvaluatorResult.getPrimaryBeans(), joinTOResult.getPrimaryBeans());
  }

}
