package gw.testharness.clustering;

import com.elnovio.testharness.taghandlers.CreateDatabaseForUpgradeTestingTagHandler;

/**
 * A stub implementation of the IDatabaseServer interface that applies to the background cluster tests that
 * will run against the actual configured database.
 */
class ConfiguredDBServer implements IDatabaseServer {

  @Override
  public void start(int port) {
    ClusterTest.log("Attaching to configured DB");
  }

  @Override
  public void stop() {
    ClusterTest.log("Disconnecting from configured DB");
  }

  @Override
  public void reset() {
    // Recreates the configured database rather than dropping objects.
    CreateDatabaseForUpgradeTestingTagHandler.recreateDatabaseImpl();
  }

  @Override
  public String getClusterDatabaseConfig(String fullAppName, String appName) {
    // Returns null because nodes use the database that is already configured, so no cluster entry
    // is produced.
    return null;
  }
}
