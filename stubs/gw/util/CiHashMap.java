// Stand-in for the platform's CiHashMap: a map whose string keys ignore case (a null key is allowed, as in a HashMap).
package gw.util;

import java.util.TreeMap;

public class CiHashMap<K, V> extends TreeMap<K, V> {
  @SuppressWarnings("unchecked")
  public CiHashMap() {
    super((a, b) -> java.util.Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare((String) a, (String) b));
  }

  /** The size is only a hint; the map grows as needed. */
  public CiHashMap(int initialSize) {
    this();
  }
}
