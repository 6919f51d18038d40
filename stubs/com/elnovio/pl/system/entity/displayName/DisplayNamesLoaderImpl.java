// Stand-in for the platform's loader of entity display names, which it caches.
package com.elnovio.pl.system.entity.displayName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DisplayNamesLoaderImpl implements DisplayNamesLoader {
  private static final Map<String, Object> _cache = new ConcurrentHashMap<String, Object>();

  /** Drops what was cached; it is read again on use. */
  public static void init() {
    _cache.clear();
    com.elnovio.pl.system.dependency.PLDependencies.setDisplayNamesLoader(new DisplayNamesLoaderImpl());
  }

  public Entity getEntity(gw.lang.reflect.IType type) {
    return (Entity) _cache.computeIfAbsent(type.getName(), name -> new Entity(type));
  }
}
