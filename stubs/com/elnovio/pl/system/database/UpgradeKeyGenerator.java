// Stand-in for the platform's key generator used during an upgrade: it hands out keys above the highest it has seen
// and records them in the max key table when the upgrade ends (the stand-in schema has no such table, so nothing is
// recorded).
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.bundle.KeyGenerator;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.concurrent.atomic.AtomicLong;

public class UpgradeKeyGenerator implements KeyGenerator {
  private static final AtomicLong NEXT_ID = new AtomicLong(1);

  public Key getNextID(IEntityType type) {
    return new Key(type, NEXT_ID.getAndIncrement());
  }

  /** Records the keys handed out in the max key table, when the database has one. */
  public static void populateMaxKeyTable() {
    String table = com.elnovio.pl.system.database.schema.SchemaConstants.getConstants().getTablePrefix() + "_maxkey";
    if (DatabaseDependencies.getDatabase().isStarted() && DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(table)) {
      DatabaseDependencies.getDatabaseAccessor().execute("UPDATE " + table + " SET maxkey = ? WHERE maxkey < ?", NEXT_ID.get(), NEXT_ID.get());
    }
  }
}
