// Stand-in for the platform's global cache.
package com.elnovio.pl.system.cache;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.transaction.CommitOptions;

public interface GlobalCache extends Startable {
  void flushCaches();

  /** Drops the cached entity of the key. */
  void evictBean(gw.pl.persistence.core.Key key);

    /** Drops every cached entity. */
  void evictAll();

  /** Told of each committed transaction, to drop what it changed. */
  void localTransactionComplete(ChangedBeans changedBeans, CommitOptions options);

  void stopCacheBackgroundThreads();
}
