package gw.testharness.clustering;

/**
 * An application server started before the test run (its port listed in gw.test.cluster.prestarted.servers). The
 * tests use it but neither start nor stop it.
 */
class ExternalServer implements ServerInstance {

  private final int _port;

  ExternalServer(int port) {
    _port = port;
  }

  /**
   * Nothing to start; the server already runs.
   */
  @Override
  public void start() {
  }

  @Override
  public void stop() {
    ClusterTest.log("Leaving prestarted server on port " + _port + " running.");
  }

  @Override
  public void kill() {
    // Killing also leaves the server running; like stop, it only logs.
    stop();
  }

  @Override
  public int getPort() {
    return _port;
  }
}
