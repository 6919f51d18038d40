// Stand-in for the platform's upgrade of a data model table to its definition: the stand-in data model's tables are
// the database's own tables (it has no definitions of its own), so a table needs no steps.
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.schema.UpgraderContext;

public class DBTableUpgradeSupport {
  private final DBTable _table;

  public DBTableUpgradeSupport(DBTable table) {
    _table = table;
  }

  public void addUpgradeSteps(UpgraderContext context) {
  }
}
