// Stand-in for the platform's listener of messages from other cluster members (not authenticated).
package com.elnovio.pl.system.cluster;

public interface InsecureClusterMessageListener {
  void receive(Object message, ClusterMember source);
}
