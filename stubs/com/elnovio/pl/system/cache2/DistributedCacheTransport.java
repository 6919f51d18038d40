// Stand-in for the platform's transport of cache change batches between cluster members.
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.cache.CacheChangeBatch;

public interface DistributedCacheTransport {
  void send(CacheChangeBatch batch);

  void registerReceiver(Receiver receiver);

  void close();

  interface Receiver {
    void receive(CacheChangeBatch batch);
  }
}
