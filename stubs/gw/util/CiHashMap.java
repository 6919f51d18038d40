// Stand-in for the platform's CiHashMap: a map whose string keys ignore case.
package gw.util;

import java.util.TreeMap;

public class CiHashMap<K, V> extends TreeMap<K, V> {
  @SuppressWarnings("unchecked")
  public CiHashMap() {
    super((a, b) -> ((String) a).compareToIgnoreCase((String) b));
  }

  /** The size is only a hint; the map grows as needed. */
  public CiHashMap(int initialSize) {
    this();
  }
}
