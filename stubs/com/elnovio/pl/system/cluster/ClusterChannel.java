// Stand-in for the platform's channel between the servers of a cluster.
package com.elnovio.pl.system.cluster;

import java.util.Collection;

public interface ClusterChannel {
  /** The members of the cluster this server sees. */
  Collection<ClusterMember> getMembers();

  /** This server as a member of the cluster. */
  ClusterMember getMember();

  void stop() throws Exception;

  /** Looks again for the members of the cluster. */
  void refreshClusterMembers();

  /** The listener gets the messages of that class that other members send. */
  void registerMessageListener(Class<?> messageClass, InsecureClusterMessageListener listener);

  void unregisterMessageListener(InsecureClusterMessageListener listener);

  /** Sends the message to the other members without waiting for them. */
  void sendFast(Object message);
}
