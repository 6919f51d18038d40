// Stand-in for the platform's table as the upgrader sees it before an upgrade; statistics are gathered with SQL.
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeforeUpgradeTableInternalImplDoNotUse {
  private static final Map<String, BeforeUpgradeTableInternalImplDoNotUse> _tables = new ConcurrentHashMap<String, BeforeUpgradeTableInternalImplDoNotUse>();
  private final String _name;

  private BeforeUpgradeTableInternalImplDoNotUse(String name) {
    _name = name;
  }

  public static BeforeUpgradeTableInternalImplDoNotUse get(String name) {
    return _tables.computeIfAbsent(name, BeforeUpgradeTableInternalImplDoNotUse::new);
  }

  public static void clear() {
    _tables.clear();
  }

  public void updateStatistics() {
    DatabaseDependencies.getDatabaseAccessor().execute("ANALYZE " + _name);
  }
}
