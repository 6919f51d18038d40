/*
 * Static helpers that drain query-result iterators into lists or arrays, skip leading rows, or
 * pick the single or first result.
 */
package com.elnovio.pl.system.database;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.MultipleMatchesException;
import gw.entity.IEntityType;
import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class QueryProcessorUtil {
  public static <QT extends Bean, T> List<T> getResultsAsList( IQueryResult<QT,T> qp ) {
    return IteratorUtils.toList( qp.iterator() );
  }

  public static List<?> getResultsAsList( IQueryBeanResult qp, int startRow ) {
    return IteratorUtils.toList( qp.iterator(startRow) );
  }

  /**
   * The iterator is always fully consumed while the index is counted, and only elements at index
   * startRow or later are kept. With 5 items and startRow 2, items 2, 3 and 4 are returned. A
   * startRow of 0 or less keeps everything, and a startRow of 5 or more returns an empty list.
   */
  public static List getResultsAsList(Iterator it, int startRow) {
    int i = 0;
    ArrayList list = new ArrayList();

    while( it.hasNext() ) {
      Object o = it.next();
      if ( i >= startRow ) {
        list.add( o );
      }
      i++;
    }

    return list;
  }

  public static Object[] getResultsAsArray( IQueryBeanResult qp, IEntityType arrayComponentType) {
    return IteratorUtils.toArray( qp.iterator(), arrayComponentType.getBackingClass() );
  }

  /**
   * It reads at most two elements: none gives null, and a second element throws. A null result
   * cannot be told apart from a single null element.
   */
  public static <T> T getOnlyResult(Iterator<T> it) {
    if ( !it.hasNext() ) {
      // Found none
      return null;
    }
    T o = it.next();
    if ( it.hasNext() ) {
      // Found more than one
      throw new MultipleMatchesException( "Result should only have one result" );
    }
    return o;
  }

  /**
   * A null return also covers an iterator whose first element is null.
   */
  public static <T> T getFirstResult(Iterator<T> it) {
    return it.hasNext() ? it.next() : null;
  }
}
