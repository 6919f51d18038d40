// Stand-in for the platform's factory of typelist types, which it caches.
package com.elnovio.commons.metadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypelistTypeFactory {
  private final Map<String, Object> _types = new ConcurrentHashMap<String, Object>();

  /** Drops the cached typelist types. */
  public void reset() {
    _types.clear();
  }
}
