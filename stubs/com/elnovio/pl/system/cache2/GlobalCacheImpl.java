// Stand-in for the platform's global cache of entities: the stand-in server caches no entities, so entities are
// always read from their source; it counts the transactions it is told of.
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.CommitOptions;

import java.util.concurrent.atomic.AtomicInteger;

public class GlobalCacheImpl implements GlobalCache {
  private final AtomicInteger _transactions = new AtomicInteger();
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setGlobalCache(new GlobalCacheImpl());
  }

  public void start() throws gw.pl.exception.GWLifecycleException {
    _started = true;
  }

  private DistributedCacheTransport _transport;

  /** The transport that sends this server's cache changes to the other cluster members. */
  public void setTransportForTest(DistributedCacheTransport transport) {
    _transport = transport;
  }

  public DistributedCacheTransport getTransport() {
    return _transport;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }

  public void flushCaches() {
    _transactions.set(0);
  }

  public void localTransactionComplete(ChangedBeans changedBeans, CommitOptions options) {
    _transactions.incrementAndGet();
  }

  public int getNumTransactionsSeen() {
    return _transactions.get();
  }

  public void stopCacheBackgroundThreads() {
  }

  /** The stand-in caches no entities, so there is nothing to drop. */
  public void evictAll() {
  }

  public void evictBean(gw.pl.persistence.core.Key key) {
  }
}
