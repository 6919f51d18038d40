// Replacement for the platform's map of lists: the values added under a key, in the order added.
package com.elnovio.commons.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapOfLists<K, V> {
  private final Map<K, List<V>> _map = new LinkedHashMap<K, List<V>>();

  public void add(K key, V value) {
    _map.computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
  }

  public Map<K, List<V>> getBackingMap() {
    return _map;
  }
}
