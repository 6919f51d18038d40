/*
 * Base for the evaluators that each apply one query predicate to an in-memory collection of beans.
 * Subclasses report through canFilterPredicate whether the predicate's column belongs to a given
 * table object. Their filter method removes non-matching beans from the collection passed in.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.mock.EntitySourceMock;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Collection;

public abstract class PredicateBeanEvaluator
{

  public PredicateBeanEvaluator(Predicate predicate)
  {
    _predicate = predicate;
  }

  protected Predicate getPredicate()
  {
    return _predicate;
  }

  public abstract void filter(Collection evaluatorResult, EntitySourceMock source);

  /**
   * Every subclass reads bean values through this one method, so changing it changes the
   * comparisons of all predicate evaluators.
   */
  protected Object getBeanValue(Bean bean, IEntityPropertyInfo ourFieldToTest)
  {
    return InternalMethods.asBeanInternal(bean).getRawFieldValue(ourFieldToTest);
  }

  public abstract boolean canFilterPredicate(TableObjectImpl to);

  private Predicate _predicate;
}
