// Stand-in for the platform's cache of a session's search criteria, by search screen.
package com.elnovio.pl.web.search;

import java.util.HashMap;
import java.util.Map;

public class SearchCache {
  private final Map<String, Object> _criteria = new HashMap<String, Object>();

  public Object get(String key) {
    return _criteria.get(key);
  }

  public void put(String key, Object criteria) {
    _criteria.put(key, criteria);
  }
}
