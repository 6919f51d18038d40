// Stand-in for the platform's context of the active schema upgrader.
package com.elnovio.pl.system.database.schema;

public class UpgraderContext {
  private static UpgraderContext _active;
  private final Upgrader _upgrader;

  UpgraderContext(Upgrader upgrader) {
    _upgrader = upgrader;
  }

  public static synchronized UpgraderContext getActiveContext() {
    return _active;
  }

  static synchronized void setActiveContext(UpgraderContext context) {
    _active = context;
  }

  public Upgrader getUpgrader() {
    return _upgrader;
  }
}
