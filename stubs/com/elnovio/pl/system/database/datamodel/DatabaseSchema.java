// Stand-in for the platform's schema of the database as read from its catalog: the tables of the started database.
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.SchemaConstants;

public class DatabaseSchema {
  private final long _readAt = System.currentTimeMillis();

  /** Whether the database has the table of the data model with the given name (without the table prefix). */
  public boolean hasTable(String name) {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(SchemaConstants.getConstants().getTablePrefix() + "_" + name);
  }

  public long getReadAt() {
    return _readAt;
  }
}
