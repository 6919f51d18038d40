// Stand-in for the platform's upgrader of the database schema (the active upgrader is the upgrader context); the system property gw.db.shadow.tables (or a test
// run, or the dev mode) says whether the test harness keeps shadow copies of the tables.
package com.elnovio.pl.system.database.schema;

public class Upgrader extends UpgraderContext {
  private final boolean _forUpgrade;

  private Upgrader(boolean forUpgrade) {
    _forUpgrade = forUpgrade;
  }

  /** Also while tests run (server.running.tests) and in the server's dev mode (gw.server.mode=dev). */
  public static boolean usingShadowTables() {
    return Boolean.getBoolean("gw.db.shadow.tables") || Boolean.getBoolean("server.running.tests")
            || "dev".equals(System.getProperty("gw.server.mode"));
  }

  /** A new upgrader, made the active one. */
  public static Upgrader createNewActiveUpgrader(boolean forUpgrade) {
    Upgrader upgrader = new Upgrader(forUpgrade);
    UpgraderContext.setActiveContext(upgrader);
    return upgrader;
  }

  public static void clearUpgrader(Upgrader upgrader) {
    UpgraderContext active = UpgraderContext.getActiveContext();
    if (active != null && active.getUpgrader() == upgrader) {
      UpgraderContext.setActiveContext(null);
    }
  }
}
