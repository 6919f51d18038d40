/*
 * Applies a DBRestriction to a bean collection for one table object, narrowing the collection in
 * place. It returns the predicates it could not apply because their column belongs to another
 * table. Retired beans go first unless the restriction asks for them, then direct predicates are
 * applied. Next come nested and-restrictions, which must apply fully, and finally or-restrictions,
 * whose results are unioned.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import entity.Retireable;

import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RestrictionBeanEvaluator
{

  public RestrictionBeanEvaluator(DBRestriction restriction, TableObjectImpl parentTO)
  {
    _restriction = restriction;
    _parentTO = parentTO;
  }

  public Collection filter(Collection evaluatorResult, EntitySourceMock source)
  {
    Collection predicatesThatCantBeFilters = new ArrayList();
    if (!_restriction._findRetiredBeans)
    {
      for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();)
      {
        Bean bean = (Bean) iterator.next();
        if ((bean instanceof Retireable) && ((Retireable) bean).isRetired())
          iterator.remove();
      }

    }
    // Predicates for other tables are collected and returned to the caller instead of being
    // applied.
    for (Iterator<Predicate> iterator = _restriction._predicates.iterator(); iterator.hasNext();)
    {
      Predicate predicate = iterator.next();
      PredicateBeanEvaluator evaluator = PredicateBeanEvaluatorFactory.get(predicate);
      if (evaluator.canFilterPredicate(_parentTO))
        evaluator.filter(evaluatorResult, source);
      else
        predicatesThatCantBeFilters.add(predicate);
    }

    // Each and-restriction filters the same collection in turn, so their effects accumulate. A
    // leftover predicate raises an exception only after that restriction may already have removed
    // beans.
    for (Iterator andIterator = _restriction._andRestrictions.iterator(); andIterator.hasNext();)
    {
      DBRestriction andRestriction = (DBRestriction) andIterator.next();
      RestrictionBeanEvaluator restrictionBeanEvaluator = new RestrictionBeanEvaluator(andRestriction, _parentTO);
      if (restrictionBeanEvaluator.filter(evaluatorResult, source).size() != 0)
        throw new IllegalArgumentException("Cannot filter 'and' restriction predicate that isn't on primary table");
    }

    if (_restriction._orRestrictions.size() > 0)
    {
      Set newValues = new HashSet();
      for (Iterator<DBRestriction> orIterator = _restriction._orRestrictions.iterator(); orIterator.hasNext();)
      {
        DBRestriction orRestriction = orIterator.next();
        RestrictionBeanEvaluator restrictionBeanEvaluator = new RestrictionBeanEvaluator(orRestriction, _parentTO);
        // Each branch filters its own copy so branches don't affect one another; for example,
        // beans {A,B,C} with branches keeping {A} and {C} leave {A,C}.
        Collection valuesToTest = new HashSet(evaluatorResult);
        if (restrictionBeanEvaluator.filter(valuesToTest, source).size() != 0)
          throw new IllegalArgumentException("Cannot filter 'or' restriction predicate that isn't on primary table");
        newValues.addAll(valuesToTest);
      }

      // The union is written back into the caller's collection; because it passes through a
      // HashSet, order and duplicate entries are not kept.
      evaluatorResult.clear();
      evaluatorResult.addAll(newValues);
    }
    return predicatesThatCantBeFilters;
  }

  private DBRestriction _restriction;
  private TableObjectImpl _parentTO;
}
