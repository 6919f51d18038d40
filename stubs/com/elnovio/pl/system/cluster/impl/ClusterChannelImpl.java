// Stand-in for the platform's cluster channel (a host service, not rebuilt): it knows this server only, as a member
// with a new id, so what it sends reaches no other member.
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.InsecureClusterMessageListener;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLConfigParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClusterChannelImpl implements ClusterChannel {
  public enum State {
    STOPPED, RUNNING;

    public boolean isRunning() {
      return this == RUNNING;
    }
  }

  private final String _uuid = UUID.randomUUID().toString();
  private final ClusterMember _member = () -> _uuid;
  private final Map<InsecureClusterMessageListener, Class<?>> _listeners = new ConcurrentHashMap<InsecureClusterMessageListener, Class<?>>();
  private volatile State _state = State.STOPPED;

  public Collection<ClusterMember> getMembers() {
    return Collections.singletonList(_member);
  }

  /** Sends what is queued for the other members; with no other members there is nothing to send. */
  public void flush() {
  }

  public ClusterMember getMember() {
    return _member;
  }

  public void start() throws Exception {
    _state = State.RUNNING;
  }

  public void stop() {
    _state = State.STOPPED;
  }

  public State getState() {
    return _state;
  }

  public void refreshClusterMembers() {
  }

  public void registerMessageListener(Class<?> messageClass, InsecureClusterMessageListener listener) {
    _listeners.put(listener, messageClass);
  }

  public void unregisterMessageListener(InsecureClusterMessageListener listener) {
    _listeners.remove(listener);
  }

  /** No other member is known, so the message goes nowhere. */
  public void sendFast(Object message) {
  }

  protected boolean isClusteringEnabled() {
    return Boolean.parseBoolean(String.valueOf(PLConfigParameters.ClusteringEnabled.getValue()));
  }

  protected String getServerId() {
    return PLDependencies.getEnvironment().getServerId();
  }

  protected Set<String> getIgnoredServers() {
    return Collections.emptySet();
  }

  public String getPrefix() {
    return "";
  }
}
