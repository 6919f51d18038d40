/*
 * Serves a fixed array of objects in place of real database queries, and counts how many fetch
 * calls were made so a test can check read counts afterwards. The static init method builds the
 * mock and registers it with PLDependencies in one step. Only the bean-fetching methods return
 * slices of the data, and the row-count methods report its length; the key, row and column methods
 * return empty results but still count as reads.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;

import gw.api.database.BeanCacheControl;
import gw.api.filters.IQueryFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QueryHelperMock implements QueryHelper
{
  /**
   * Registers the mock before returning it, so the caller only has to keep the reference in order
   * to inspect getNumReads later.
   */
  public static QueryHelperMock init(Object[] data)
  {
    QueryHelperMock queryHelperMock = new QueryHelperMock(data);
    PLDependencies.setQueryHelper(queryHelperMock);
    return queryHelperMock;
  }

  /**
   * Goes up once for each fetch call, including those that return nothing; the row-count methods
   * do not change it.
   */
  private int _numReads = 0;
  /**
   * Stays null with the no-argument constructor, so the row-count and bean-fetching methods need
   * the array constructor or init.
   */
  private Object[] _data;

  public QueryHelperMock()
  {
  }

  public int getNumReads()
  {
    return _numReads;
  }

  public QueryHelperMock(Object[] data)
  {
    _data = data;
  }

  public KeyList getKeys( Query query, List<? extends IQueryFilter> filterList, OrderByColumn[] obColumns, int startRow, ChunkingProcessor chunkProcessor, Object lastChunkValue )
  {
    _numReads++;
    return new KeyList(query.getQueryType());
  }

  public List getQueryRows( Query query, List<? extends IQueryFilter> filterList, QueryColumnBeanPath[] columns, int columnFetchType, OrderByColumn[] obColumns, int startRow, ChunkingProcessor chunkProcessor, Object lastChunkValue )
  {
    _numReads++;
    return Collections.emptyList();
  }

  public int getNumRows( Query storedQuery, List<? extends IQueryFilter> filterList, List<QueryColumnBeanPath> selectColumns )
  {
    return _data.length;
  }

  public int getNumRowsLimitedBy( Query storedQuery, List<? extends IQueryFilter> filters, List<QueryColumnBeanPath> selectColumns, int limit )
  {
    // With ten data entries and a limit of 3 this returns 3; with a limit of 20 it returns 10.
    return Math.min(getNumRows( storedQuery, filters, selectColumns ), limit);
  }

  public List fetchColumnsDirectly( Query query, QueryColumnBeanPath[] beanPaths, OrderByColumn[] obColumns, int startRow, int chunkSize )
  {
    _numReads++;
    return Collections.emptyList();
  }

  public KeyList fetchKeys( Query query, OrderByColumn[] obColumns, int startRow, int chunkSize )
  {
    _numReads++;
    return new KeyList(query.getQueryType());
  }

  public List fetchKeyedColumns( Query query, QueryColumnBeanPath[] originalBeanPaths, OrderByColumn[] orderByColumns, int startRow, int chunkSize )
  {
    _numReads++;
    return Collections.emptyList();
  }
  @Override
  public List fetchBeansDirectly(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize) {
    List retList = new ArrayList<>();
    // The loop stops at the chunk end or the end of the data, whichever comes first; with five
    // entries, startRow 3 and chunkSize 4, it returns entries 3 and 4.
    for (int i = startRow; i < startRow+chunkSize && i < _data.length; i++) {
      retList.add(_data[i]);
    }
    _numReads++;
    return retList;
  }

  public List fetchBeansByIds( Query query, OrderByColumn[] obColumns, int startRow, int chunkSize, BeanCacheControl cacheSettings )
  {
    List retList = new ArrayList<>();
    // Uses the same paging as fetchBeansDirectly and ignores the cache settings.
    for (int i = startRow; i < startRow+chunkSize && i < _data.length; i++) {
      retList.add(_data[i]);
    }
    _numReads++;
    return retList;
  }

  public Collection fetchAndPopulateBeans( Query query, Collection beans )
  {
    _numReads++;
    return Collections.EMPTY_LIST;
  }

}
