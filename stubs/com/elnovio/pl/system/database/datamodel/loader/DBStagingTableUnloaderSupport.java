// Stand-in for the platform's helper that reads a staging table back out.
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;

public class DBStagingTableUnloaderSupport {
  private final DBStagingTable _table;

  public DBStagingTableUnloaderSupport(DBStagingTable table) {
    _table = table;
  }

  public String buildSelectClause(String tableAlias) {
    return "SELECT " + tableAlias + ".* FROM " + _table.getName() + " " + tableAlias;
  }
}
