// Stand-in for the platform's transport of cache change batches over the cluster channel (named for its logger only).
package com.elnovio.pl.system.cache2;

public class ChannelDistributedCacheTransport {
}
