// Stand-in for the platform's transport of cache change batches over the cluster channel.
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cluster.ClusterChannel;

public class ChannelDistributedCacheTransport implements DistributedCacheTransport {
  private final ClusterChannel _channel;
  private Receiver _receiver;

  public ChannelDistributedCacheTransport(ClusterChannel channel) {
    _channel = channel;
  }

  public void send(CacheChangeBatch batch) {
    _channel.sendFast(batch);
  }

  public synchronized void registerReceiver(Receiver receiver) {
    _receiver = receiver;
  }

  public void close() {
  }
}
