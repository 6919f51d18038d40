// Stand-in for the platform's cluster channel (a host service, not rebuilt): it knows this server only, as a member with a new id.
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class ClusterChannelImpl implements ClusterChannel {
  private final String _uuid = UUID.randomUUID().toString();
  private final ClusterMember _member = () -> _uuid;

  public Collection<ClusterMember> getMembers() {
    return Collections.singletonList(_member);
  }

  public ClusterMember getMember() {
    return _member;
  }
}
