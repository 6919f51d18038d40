// Stand-in for the platform's channel between the servers of a cluster.
package com.elnovio.pl.system.cluster;

import java.util.Collection;

public interface ClusterChannel {
  /** The members of the cluster this server sees. */
  Collection<ClusterMember> getMembers();

  /** This server as a member of the cluster. */
  ClusterMember getMember();
}
