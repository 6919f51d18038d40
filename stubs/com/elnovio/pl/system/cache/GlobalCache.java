// Stand-in for the platform's global cache.
package com.elnovio.pl.system.cache;

public interface GlobalCache {

  void flushCaches();
}
