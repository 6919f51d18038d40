package gw.testharness.clustering;

/**
 * Abstraction for the database server for a cluster. If this IDatabaseServer needs to be shutdown, it must
 * shutdown during stop
 */
public interface IDatabaseServer {
  void start(int port);
  void stop();
  void reset();
  /**
   * May return null, as ConfiguredDBServer does.
   */
  String getClusterDatabaseConfig(String fullAppName, String appName);

}
