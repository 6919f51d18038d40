/*
 * Supplies the inherited assertions with a result processor built from a query, taking either
 * query type, and can optionally bypass the global bean cache.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.database.Query;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;

public class QueryAssertionHelper<T> extends AbstractQueryProcesssorAssertionHelper<T> {
  
  private Query _query;
  private boolean _turnOffGlobalCache;
  public QueryAssertionHelper(Query query) {
    _query = query;
  }

  public QueryAssertionHelper(gw.api.database.Query query) {
    _query = query.getRawQuery();
  }
  
  @Override
  protected IQueryBeanResult getProcessor() {
    IQueryBeanResult processor = _query.getProcessor();
    // The flag is read each time a processor is built, so byPassGlobalCache must be called before
    // the assertions run.
    if (_turnOffGlobalCache) {
      processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    }
    return processor;
  }
  
  public QueryAssertionHelper byPassGlobalCache() {
    _turnOffGlobalCache = true;
    return this;
  }
}
