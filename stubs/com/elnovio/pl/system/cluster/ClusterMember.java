// Stand-in for the platform's member of a cluster: a server known by a unique id.
package com.elnovio.pl.system.cluster;

public interface ClusterMember {
  String getUUID();
}
