/*
 * Test double for a bean query result that records which methods the code under test called and
 * with what argument, and returns results the test set in advance. Each recorded operation pairs a
 * private Called flag, set when the operation runs, with an is...Called getter and, where
 * relevant, a get...Param getter for the last argument. The set...Result methods preload return
 * values, and each call reads its field at that moment, so results must be preset before the code
 * under test runs. Ordering and sort-column methods change nothing and return this, so chained
 * calls still work.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.database.SortOrder;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.IQueryBeanResultInternal;
import com.elnovio.pl.system.database.impl.NoChunkingProcessor;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryResult;
import gw.api.database.IQuerySelectColumn;
import gw.api.database.MultipleMatchesException;
import gw.api.filters.IQueryFilter;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryProcessorMock<T extends Bean>
  implements IQueryBeanResultInternal<T> {
  //
  //  AddPersistentFilter
  //
  private boolean _addFilterCalled = false;

  /**
   * Collects every filter passed to addPersistentFilter, in call order. Unlike addFilter, these
   * calls set no flag.
   */
  private List<IQueryFilter> _persistentFilters = new ArrayList<IQueryFilter>();

  public boolean isAddFilterCalled() {
    return _addFilterCalled;
  }

  public IQueryFilter getAddFilterParam() {
    return _addFilterParam;
  }

  private IQueryFilter _addFilterParam = null;

  public void addPersistentFilter( IQueryFilter filter ) {
    _persistentFilters.add(filter);
  }

  //
  //  AddFilter
  //
  public void addFilter( IQueryFilter filter ) {
    _addFilterCalled = true;
    // Only the most recent argument is kept; a second call overwrites the first.
    _addFilterParam = filter;
  }

  //
  //  ClearFilters
  //
  private boolean _clearFiltersCalled = false;

  public boolean isClearFiltersCalled() {
    return _clearFiltersCalled;
  }
  public void clearFilters() {
    // Only records the call; no filter state, including _persistentFilters, is cleared.
    _clearFiltersCalled = true;
  }
  public void clearNonPersistentFilters() {
  }

  //
  //  setOrderByColumns
  //
  private boolean _setOrderByColumnsCalled = false;

  public boolean isSetOrderByColumnsCalled() {
    return _setOrderByColumnsCalled;
  }

  public OrderByColumn[] getSetOrderByColumnsParam() {
    return _setOrderByColumnsParam;
  }

  private OrderByColumn[] _setOrderByColumnsParam = null;

  //
  //  SetChunkingProcessor
  //
  private boolean _setChunkingProcessorCalled = false;

  public boolean isSetChunkingProcessorCalled() {
    return _setChunkingProcessorCalled;
  }

  public ChunkingProcessor getSetChunkingProcessorParam() {
    return _setChunkingProcessorParam;
  }

  private ChunkingProcessor _setChunkingProcessorParam = null;

  /**
   * This is also reached through setPageSize, so a test can check which chunking processor a given
   * page size produced.
   */
  public void setChunkingProcessor( ChunkingProcessor processor ) {
    _setChunkingProcessorCalled = true;
    _setChunkingProcessorParam = processor;
  }

  //
  //  getResults
  //
  private boolean _getResultsCalled = false;

  public boolean isGetResultsCalled() {
    return _getResultsCalled;
  }

  public void setGetResultsResult( Iterator getResultsResult ) {
    _getResultsResult = getResultsResult;
  }

  /**
   * This raw iterator is returned as it is by iterator(int); null means no results were preset.
   */
  private Iterator _getResultsResult = null;

  /**
   * Both key iterators return null, not an empty iterator, so callers must handle null.
   */
  public Iterator<Key> keyIterator() {
    return null;
  }

  public Iterator<Key> keyIterator(int startRow) {
    return null;
  }

  /**
   * The start row is ignored. With nothing preset, this returns an iterator over an empty results
   * mock, so loops run zero times. A preset iterator is the same object on every call, so once a
   * first pass consumes it, later calls see no remaining elements.
   */
  public Iterator<T> iterator( int iStartRow ) {
    _getResultsCalled = true;
    if ( _getResultsResult == null ) {
      return new QueryProcessorResultsMock<T>(null, new Object[] {}).iterator();
    }

    return _getResultsResult;
  }

  //
  //  getResultsWithStartRow
  //
  private boolean _getResultsWithStartRowCalled = false;

  public boolean isGetResultsWithStartRowCalled() {
    return _getResultsWithStartRowCalled;
  }

  public int getGetResultsWithStartRowParam() {
    return _getResultsWithStartRowParam;
  }

  private int _getResultsWithStartRowParam = -1;


  /**
   * Throws on every call, whatever results are preset; QueryProcessorResultsMock answers first-row
   * and single-row calls instead.
   */
  @Override
  public T getFirstResult() {
    throw new UnsupportedOperationException();
  }

  @Override
  public T getAtMostOneRow() throws MultipleMatchesException {
    throw new UnsupportedOperationException();
  }

  //
  //  getResultsAsList
  //
  private boolean _getResultsAsListCalled = false;

  public boolean isGetResultsAsListCalled() {
    return _getResultsAsListCalled;
  }

  public void setGetResultsAsListResult( List getResultsAsListResult ) {
    _getResultsAsListResult = getResultsAsListResult;
  }

  private List _getResultsAsListResult = null;

  /**
   * Returns the preset list itself, or null if none was set.
   */
  public List getResultsAsList() {
    _getResultsAsListCalled = true;
    return _getResultsAsListResult;
  }


  //
  //  getResultsAsListWithStartRow
  //
  private boolean _getResultsAsListWithStartRowCalled = false;

  public boolean isGetResultsAsListWithStartRowCalled() {
    return _getResultsAsListWithStartRowCalled;
  }

  public int getGetResultsAsListWithStartRowParam() {
    return _getResultsAsListWithStartRowParam;
  }

  public void setGetResultsAsListWithStartRowResult( List getResultsAsListWithStartRowResult ) {
    _getResultsAsListWithStartRowResult = getResultsAsListWithStartRowResult;
  }

  private int _getResultsAsListWithStartRowParam = -1;
  private List _getResultsAsListWithStartRowResult = null;


  //
  //  getResultsAsArray
  //
  private boolean _getResultsAsArrayCalled = false;

  public boolean isGetResultsAsArrayCalled() {
    return _getResultsAsArrayCalled;
  }

  public IEntityType getGetResultsAsArrayParam() {
    return _getResultsAsArrayParam;
  }

  public void setGetResultsAsArrayResult( Object[] getResultsAsArrayResult ) {
    _getResultsAsArrayResult = getResultsAsArrayResult;
  }

  private IEntityType _getResultsAsArrayParam = null;
  private Object[] _getResultsAsArrayResult = new Object[] {};

  //
  //  getNumResults
  //
  private boolean _getNumResultsCalled = false;

  public boolean isGetNumResultsCalled() {
    return _getNumResultsCalled;
  }

  public void setGetNumResultsResult( int getNumResultsResult ) {
    _getNumResultsResult = getNumResultsResult;
  }

  /**
   * Defaults to 0, which matches the default isEmpty result of true.
   */
  private int _getNumResultsResult = 0;

  public int getCount() {
    _getNumResultsCalled = true;
    return _getNumResultsResult;
  }

  /**
   * Goes through getCount, so it also sets the getCount flag. A preset count of 10 with a limit of
   * 3 returns 3.
   */
  public int getCountLimitedBy(int limit) {
    return Math.min(getCount(), limit);
  }

  //
  //  isEmpty
  //
  private boolean _isEmptyCalled = false;

  public boolean isEmptyCalled() {
    return _isEmptyCalled;
  }

  public void setIsEmptyResult( boolean isEmptyResult ) {
    _isEmptyResult = isEmptyResult;
  }

  /**
   * This result is not derived from the preset count: a count of 5 still reports empty unless
   * setIsEmptyResult(false) is called.
   */
  private boolean _isEmptyResult = true;

  public boolean isEmpty() {
    _isEmptyCalled = true;
    return _isEmptyResult;
  }

  //
  //  isResultsCapped
  //
  private boolean _isResultsCappedCalled = false;

  public boolean isResultsCappedCalled() {
    return _isResultsCappedCalled;
  }

  public void setResultsCappedResult( boolean resultsCappedResult ) {
    _isResultsCappedResult = resultsCappedResult;
  }

  /**
   * Defaults to false, so results report as not capped unless a test sets otherwise.
   */
  private boolean _isResultsCappedResult = false;

  public boolean isCapped() {
    _isResultsCappedCalled = true;
    return _isResultsCappedResult;
  }

  //
  //  isGetUncappedResultsCount
  //
  private boolean _getUncappedResultsCountCalled = false;
  private Integer _getUncappedResultCountResult = null;


  public boolean isGetUncappedResultsCountCalled() {
    return _getUncappedResultsCountCalled;
  }

  public void setGetUncappedResultCountResult( Integer count ) {
    _getUncappedResultCountResult = count;
  }




  //
  //  setFetchBeans
  //
  private boolean _setFetchBeansCalled = false;

  public boolean isSetFetchBeansCalled() {
    return _setFetchBeansCalled;
  }

  public BeanCacheControl getSetFetchBeansParam() {
    return _setFetchBeansParam;
  }

  private BeanCacheControl _setFetchBeansParam = null;

  /**
   * Records the cache control under the setFetchBeans flag and param names.
   */
  public void setCacheControl( BeanCacheControl fetchBeans) {
    _setFetchBeansCalled = true;
    _setFetchBeansParam = fetchBeans;
  }

  //
  //  _setFetchColumnsCalled
  //
  private boolean _setFetchColumnsCalled = false;

  public boolean isSetFetchColumnsCalled() {
    return _setFetchColumnsCalled;
  }

  public QueryColumnBeanPath[] getSetFetchColumnsColumns() {
    return _setFetchColumnsColumns;
  }

  private QueryColumnBeanPath[] _setFetchColumnsColumns = null;

  //
  //  getIntrinsicType
  //
  public IType getIntrinsicType() {
    return null;
  }

  /**
   * Ordering requests are accepted and ignored: no column is recorded, and results keep their
   * preset order.
   */
  public IQueryResult<T, T> orderBy( IQuerySelectColumn column ) {
    return this;
  }

  public IQueryResult<T, T> orderByDescending( IQuerySelectColumn column ) {
    return this;
  }

  public IQueryResult<T, T> thenBy( IQuerySelectColumn column ) {
    return this;
  }

  public IQueryResult<T, T> thenByDescending( IQuerySelectColumn column ) {
    return this;
  }

  /**
   * Builds an ascending SortColumn for the path and returns it without storing it, so it has no
   * effect on later results.
   */
  public SortColumn addAscendingSortColumn(String strColumnPath) {
    SortColumn sc = new SortColumn(strColumnPath, SortOrder.ASCENDING);

    return sc;
  }

  public SortColumn addDescendingSortColumn(String strColumnPath) {
    SortColumn sc = new SortColumn(strColumnPath, SortOrder.DESCENDING);

    return sc;
  }

  public void clearSortColumns() {
  }

  public IQueryResult<T, T> orderBy( List<OrderByColumn> sortColumns ) {
    return this;
  }

  public IQueryResult<T, T> orderBy( QueryColumnBeanPath column ) {
    return this;
  }

  public IQueryResult<T, T> orderByDescending( QueryColumnBeanPath column ) {
    return this;
  }

  public IQueryResult<T, T> thenBy( QueryColumnBeanPath column ) {
    return this;
  }

  public IQueryResult<T, T> thenByDescending( QueryColumnBeanPath column ) {
    return this;
  }

  /**
   * The IEntityPropertyInfo overloads wrap the property in a QueryColumnBeanPath and delegate to
   * the matching overload, so they too return this.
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

  @Override
  public Iterator<T> iterator(){
    // Starts at row 0, though iterator(int) ignores the start row anyway.
    return  iterator( 0);
  }

  /**
   * Zero or a negative count selects the shared NoChunkingProcessor instance, while a positive
   * count such as 50 builds a ResultSetChunkingProcessor(50). Either way, the choice goes through
   * setChunkingProcessor and is recorded.
   */
  public void setPageSize( int iRows ) {
    ChunkingProcessor chunkingProcessor = NoChunkingProcessor.getInstance();
    if ( iRows > 0 ) {
      chunkingProcessor = new ResultSetChunkingProcessor( iRows );
    }
    setChunkingProcessor(chunkingProcessor);
  }
}
