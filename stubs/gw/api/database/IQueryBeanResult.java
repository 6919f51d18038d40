// Stand-in for the platform's result of an entity query.
package gw.api.database;

import java.util.Iterator;

public interface IQueryBeanResult<T> extends Iterable<T> {
  default int getCount() {
    int count = 0;
    for (Iterator<T> it = iterator(); it.hasNext(); it.next()) {
      count++;
    }
    return count;
  }

  default boolean isEmpty() {
    return !iterator().hasNext();
  }

  /** The only row, or null when there is none; more than one row fails. */
  default T getAtMostOneRow() {
    Iterator<T> it = iterator();
    T row = it.hasNext() ? it.next() : null;
    if (it.hasNext()) {
      throw new MultipleMatchesException("more than one row: " + this);
    }
    return row;
  }

  /** The stand-in platform keeps no global bean cache, so every setting reads the same rows. */
  default void setCacheControl(BeanCacheControl cacheControl) {
  }
}
