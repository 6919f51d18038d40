/*
 * Read-only query result over a fixed array of beans with an optional entity type, for tests that
 * need real answers to first-row, single-row, list, count and iteration calls. Those methods all
 * read the same _results array. Filtering, sorting, paging, chunking, capping and key iteration
 * throw UnsupportedOperationException, so code under test that tries them fails at once.
 * QueryProcessorMock uses an empty instance as its default iterator source.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.IQueryBeanResultInternal;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.database.IQuerySelectColumn;
import gw.api.database.MultipleMatchesException;
import gw.api.filters.IQueryFilter;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import org.apache.commons.collections.iterators.ArrayIterator;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryProcessorResultsMock<T extends Bean> implements IQueryBeanResultInternal<T> {
  /**
   * Array elements are cast to T without a check when returned, so they must be beans of the
   * query's type, or the caller gets a ClassCastException.
   */
  Object[] _results = null;
  IEntityType _type = null;

  public QueryProcessorResultsMock(IEntityType type, Object[] results) {
    _results = results;
    _type = type;
  }

  /**
   * Cannot be called from outside the class; instances come from the public constructor.
   */
  private QueryProcessorResultsMock() {}

  public void setChunkingProcessor(ChunkingProcessor processor){
    throw new UnsupportedOperationException();
  }

  public Iterator<Key> keyIterator() {
    throw new UnsupportedOperationException();
  }

  public Iterator<Key> keyIterator(int startRow) {
    throw new UnsupportedOperationException();
  }

  /**
   * Unlike the no-argument iterator, the start-row form is not supported.
   */
  public Iterator<T> iterator(int startRow){
    throw new UnsupportedOperationException();
  }

  @Override
  public T getFirstResult() {
    // Returns null for a null or empty array; otherwise returns element 0, even when more rows
    // exist.
    return ( _results != null && _results.length > 0) ? (T) _results[0] : null;
  }

  @Override
  public T getAtMostOneRow() throws MultipleMatchesException {
    if (_results == null) {
      return null;
    }
    else {
      // Zero rows gives null, one row gives that row, and two or more throw
      // MultipleMatchesException; a null array is treated like an empty one.
      switch (_results.length) {
        case 0:
          return null;

        case 1:
          return (T) _results[0];

        default:
          throw new MultipleMatchesException("expected at most one query result");
      }
    }
  }

  /**
   * Copies into a new ArrayList sized to the array, so callers may change the list without
   * touching _results. This needs a non-null array.
   */
  public List getResultsAsList() {
    List results = new ArrayList(_results.length);
    for (int i = 0; i < _results.length; i++) {
      Object result = _results[i];

      results.add(result);
    }

    return results;
  }

  /**
   * getCount, getCountLimitedBy and isEmpty all derive from the array length: three rows with a
   * limit of 2 gives 2, and only a zero-length array counts as empty.
   */
  public int getCount() {
    return _results.length;
  }

  public int getCountLimitedBy(int limit) {
    return Math.min(getCount(), limit);
  }

  public boolean isEmpty() {
    return (getCount() == 0 );
  }

  public boolean isCapped( ) {
    throw new UnsupportedOperationException();
  }

  public void setCacheControl(BeanCacheControl fetchBeans) {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the entity type given at construction, which may be null, as QueryProcessorMock
   * passes.
   */
  public IType getIntrinsicType() {
    return _type;
  }

  @Override
  public Iterator<T> iterator() {
    // Iterates the array in index order using Commons Collections' ArrayIterator.
    return new ArrayIterator(_results);
  }

  public IQueryResult<T, T> orderBy( IQuerySelectColumn column ) {
    throw new UnsupportedOperationException();
  }

  public IQueryResult<T, T> orderByDescending( IQuerySelectColumn column ) {
    throw new UnsupportedOperationException();
  }

  public IQueryResult<T, T> thenBy( IQuerySelectColumn column ) {
    throw new UnsupportedOperationException();
  }

  public IQueryResult<T, T> thenByDescending( IQuerySelectColumn column ) {
    throw new UnsupportedOperationException();
  }



  public SortColumn addAscendingSortColumn( String sSortFieldExpr ) {
    throw new UnsupportedOperationException();
  }

  public SortColumn addDescendingSortColumn( String sSortFieldExpr ) {
    throw new UnsupportedOperationException();
  }

  public void clearSortColumns() {
    throw new UnsupportedOperationException();
  }

  public IQueryResult<T, T> orderBy( List<OrderByColumn> sortColumns ) {
    throw new UnsupportedOperationException();
  }

  public IQueryResult<T, T> orderBy( QueryColumnBeanPath column ) {
    throw new UnsupportedOperationException();
  }

  public IQueryResult<T, T> orderByDescending( QueryColumnBeanPath column ) {
    throw new UnsupportedOperationException();
  }

  public IQueryResult<T, T> thenBy( QueryColumnBeanPath column ) {
    throw new UnsupportedOperationException();
  }

  public IQueryResult<T, T> thenByDescending( QueryColumnBeanPath column ) {
    throw new UnsupportedOperationException();
  }

  /**
   * Delegates to the QueryColumnBeanPath overload, so these four overloads also throw
   * UnsupportedOperationException.
   */
  public IQueryResult<T, T> orderBy( IEntityPropertyInfo column ) {
    return orderBy( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<T, T> orderByDescending( IEntityPropertyInfo column ) {
    return orderByDescending( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<T, T> thenBy( IEntityPropertyInfo column ) {
    return thenBy( new QueryColumnBeanPath( column ) );
  }

  public IQueryResult<T, T> thenByDescending( IEntityPropertyInfo column ) {
    return thenByDescending( new QueryColumnBeanPath( column ) );
  }

  public void setPageSize( int iRows ) {
    throw new UnsupportedOperationException();
  }

  public void addPersistentFilter( IQueryFilter filter ) {
    throw new UnsupportedOperationException();
  }

  public void addFilter(IQueryFilter filter){
    throw new UnsupportedOperationException();
  }

  public void clearFilters(){
    throw new UnsupportedOperationException();
  }

  public void clearNonPersistentFilters() {
    throw new UnsupportedOperationException();
  }
}
