/*
 * Maps a predicate to the evaluator class for its runtime type, checking the types in a fixed
 * order and returning a new evaluator on each call. Unsupported predicate types raise
 * IllegalArgumentException rather than returning null, so RestrictionBeanEvaluator stops on any
 * predicate it has no evaluator for.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.pl.system.database.impl.predicate.BetweenPredicate;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.InListComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.LikePredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectExistsSubqueryPredicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectINSubqueryPredicate;

public class PredicateBeanEvaluatorFactory
{

  public static PredicateBeanEvaluator get(Predicate predicate)
  {
    // The checks use instanceof, so a subclass of a listed predicate type gets the first evaluator
    // whose type it matches, and the order of these checks decides that.
    if (predicate instanceof ComparisonPredicate)
      return new ComparisonPredicateBeanEvaluator(predicate);
    if (predicate instanceof BetweenPredicate)
      return new BetweenPredicateBeanEvaluator(predicate);
    if (predicate instanceof InListComparisonPredicate)
      return new InListComparisonPredicateBeanEvaluator(predicate);
    if (predicate instanceof LikePredicate)
      return new LikePredicateBeanEvaluator(predicate);
    if (predicate instanceof TableObjectExistsSubqueryPredicate)
      return new TableObjectExistsSubqueryPredicateBeanEvaluator(predicate);
    if (predicate instanceof TableObjectINSubqueryPredicate)
      return new TableObjectINSubqueryPredicateBeanEvaluator(predicate);
    else
      throw new IllegalArgumentException("Unknown predicate type " + predicate.getClass());
  }
}
