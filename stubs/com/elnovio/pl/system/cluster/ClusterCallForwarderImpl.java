// Stand-in for the platform's forwarder of calls to other cluster members: the stand-in server only keeps the one in use.
package com.elnovio.pl.system.cluster;

public class ClusterCallForwarderImpl {
  private static ClusterCallForwarderImpl _instance;

  public static void init() {
    _instance = new ClusterCallForwarderImpl();
  }

  public static ClusterCallForwarderImpl getInstance() {
    return _instance;
  }
}
