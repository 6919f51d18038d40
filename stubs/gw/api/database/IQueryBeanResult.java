// Stand-in for the platform's result of an entity query.
package gw.api.database;

import java.util.Iterator;

public interface IQueryBeanResult<T> extends IQueryResult<T, T> {
  /** The first row, or null when there is none. */
  default T getFirstResult() {
    Iterator<T> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  default int getCount() {
    int count = 0;
    for (Iterator<T> it = iterator(); it.hasNext(); it.next()) {
      count++;
    }
    return count;
  }

  /** The rows from the given one on (the first is 0). */
  default Iterator<T> iterator(int startRow) {
    Iterator<T> it = iterator();
    for (int i = 0; i < startRow && it.hasNext(); i++) {
      it.next();
    }
    return it;
  }

  /** The keys of the entities in the result. */
  default Iterator<gw.pl.persistence.core.Key> keyIterator() {
    java.util.List<gw.pl.persistence.core.Key> keys = new java.util.ArrayList<gw.pl.persistence.core.Key>();
    for (T bean : this) {
      keys.add(((com.elnovio.commons.entity.Keyable) bean).getID());
    }
    return keys.iterator();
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
