/*
 * Feeds the inherited assertions an already built result processor, returned unchanged on every
 * request instead of one made from a query.
 */
package com.elnovio.testharness.assertion;

import gw.api.database.IQueryBeanResult;

public class QueryProcessorAssertionHelper<T> extends AbstractQueryProcesssorAssertionHelper<T> {
  
  private IQueryBeanResult processor;
  
  public QueryProcessorAssertionHelper(IQueryBeanResult processor) {
    this.processor = processor;
  }
  @Override
  protected IQueryBeanResult getProcessor() {
    return processor;
  }
}
