/*
 * Accumulates the beans a query evaluation returns: primary beans, extra duplicate entries for
 * primaries, and a pending removal list. Removals are deferred. removePrimaryBean only records the
 * bean, and nothing leaves the result until removeBeans runs, so callers can mark beans while
 * iterating over the primaries.
 */
package com.elnovio.testharness.mock.filter;

import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class QueryBeanEvaluatorResult
{

  public QueryBeanEvaluatorResult()
  {
    _primaryBeans = new ArrayList<Bean>();
    _duplicatePrimaries = new ArrayList<Bean>();
    _beansToRemove = new ArrayList<Bean>();
  }

  public void addPrimaryBean(Bean bean)
  {
    _primaryBeans.add(bean);
  }

  public Collection<Bean> getPrimaryBeans()
  {
    return _primaryBeans;
  }

  public void addPrimaryBeans(Collection<Bean> beans)
  {
    _primaryBeans.addAll(beans);
  }

  public void setPrimaryBeans(Collection<Bean> primaryBeans)
  {
    // Replaces the collection by reference, so later add and remove calls act on the caller's
    // collection.
    _primaryBeans = primaryBeans;
  }

  public void addDuplicatePrimaryBean(Bean bean)
  {
    _duplicatePrimaries.add(bean);
  }

  public void removePrimaryBean(Bean bean)
  {
    _beansToRemove.add(bean);
  }

  public void removeBeans()
  {
    for (Iterator<Bean> removeIt = _beansToRemove.iterator(); removeIt.hasNext();)
    {
      Bean bean = removeIt.next();
      // Collection.remove drops only one occurrence from the primaries, while the loop below
      // removes every equal entry from the duplicates.
      _primaryBeans.remove(bean);
      for (Iterator<Bean> iterator = _duplicatePrimaries.iterator(); iterator.hasNext();)
      {
        Bean dupBean = iterator.next();
        if (dupBean.equals(bean))
          iterator.remove();
      }

    }

  }

  public Collection<Bean> getPrimaryBeansAndAdditional()
  {
    // Builds a new list with the primaries first and then the duplicates; marked beans are still
    // included unless removeBeans has run first.
    ArrayList<Bean> beans = new ArrayList<Bean>(_primaryBeans);
    beans.addAll(_duplicatePrimaries);
    return beans;
  }

  private Collection<Bean> _primaryBeans;
  private Collection<Bean> _duplicatePrimaries;
  private Collection<Bean> _beansToRemove;
}
