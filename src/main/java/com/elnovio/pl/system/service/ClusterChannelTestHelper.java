/*
 * Creates and starts ClusterChannelImpl instances for tests, with clustering forced on, a chosen
 * or random server id, and the current process's server id ignored. Every started channel is
 * recorded so that stopChannels can shut them all down. The dual and triple helpers start all
 * their channels first, then refresh members on every channel except the last.
 */
package com.elnovio.pl.system.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.impl.ClusterChannelImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.logging.LoggerCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ClusterChannelTestHelper
{
  /**
   * Holds only channels whose start succeeded; a channel that fails to start is never added.
   */
  private final ArrayList<ClusterChannel> _channels = new ArrayList<>();

  public void stopChannels()
  {
    for (ClusterChannel channel : _channels)
    {
      try
      {
        // A failure is logged without its exception and the loop continues, so one failing channel
        // does not leave the others running.
        channel.stop();
      }
      catch ( Exception e )
      {
        LoggerCategory.TEST.error( "Error occurred closing cluster channel " + channel);
      }
    }
    // The list is cleared even if some stops failed, so those channels are not retried.
    _channels.clear();
  }

  public ClusterChannel createClusterChannelWithServerId( String serverId ) throws Exception {
    return createClusterChannelWithNewServerId( serverId );
  }

  public ClusterChannel[] createDualClusterChannel() throws Exception {
    // Random UUIDs give the two channels distinct server ids.
    return createDualClusterChannelWithDiffServerIds( UUID.randomUUID().toString(),
      UUID.randomUUID().toString() );
  }

  public ClusterChannel[] createDualClusterChannelWithDiffServerIds( String serverId1, String serverId2 ) throws Exception {
    ClusterChannel[] channels = new ClusterChannel[ 2 ];
    channels[ 0 ] = createClusterChannelWithServerId( serverId1 );
    channels[ 1 ] = createClusterChannelWithServerId( serverId2 );
    // Channel 0 was started before channel 1 existed, so its members are refreshed after both are
    // running.
    channels[ 0 ].refreshClusterMembers();
    return channels;
  }

  public ClusterChannel[] createTripleClusterChannel() throws Exception {
    return createTripleClusterChannelWithDiffServerIds( UUID.randomUUID().toString(),
      UUID.randomUUID().toString(), UUID.randomUUID().toString() );
  }

  public ClusterChannel[] createTripleClusterChannelWithDiffServerIds( String serverId1,
                                                                       String serverId2,
                                                                       String serverId3 ) throws Exception {
    ClusterChannel[] channels = new ClusterChannel[ 3 ];
    channels[ 0 ] = createClusterChannelWithServerId( serverId1 );
    channels[ 1 ] = createClusterChannelWithServerId( serverId2 );
    channels[ 2 ] = createClusterChannelWithServerId( serverId3 );
    channels[ 0 ].refreshClusterMembers();
    channels[ 1 ].refreshClusterMembers();
    return channels;
  }

  public ClusterChannel createClusterChannel(final String serverId) throws Exception {
    // Captured once, before the channel is built; the channel then ignores this server, the
    // process's own, via getIgnoredServers.
    String currentServerId = PLDependencies.getEnvironment().getServerId();
    ClusterChannelImpl channel = new ClusterChannelImpl() {
      @Override
      protected boolean isClusteringEnabled() {
        return true;
      }

      @Override
      protected String getServerId() {
        return serverId;
      }

      @Override
      protected Set<String> getIgnoredServers() { return ImmutableSet.of( currentServerId ); }

      @Override
      public String getPrefix() {
        // Each call builds a new random value with hyphens replaced by underscores, so the prefix
        // differs from call to call.
        return UUID.randomUUID().toString().replace( "-", "_" );
      }
    };

    try {
      channel.start();
      _channels.add( channel );
      return channel;
    } catch (Exception e) {
      // The channel is stopped and the original exception rethrown, so a half-started channel is
      // not left behind or tracked.
      channel.stop();
      throw e;
    }
  }

  public List<ClusterChannel> getChannels() {
    // Returns an immutable snapshot, so later stopChannels calls do not change a list the caller
    // already holds.
    return ImmutableList.copyOf( _channels );
  }

  private ClusterChannel createClusterChannelWithNewServerId( String serverId ) throws Exception {
    return createClusterChannel( serverId );
  }
}
