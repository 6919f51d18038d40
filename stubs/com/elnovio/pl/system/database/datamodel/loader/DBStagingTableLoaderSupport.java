// Stand-in for the platform's loader support of a staging table: it builds the table's integrity checks.
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;

public class DBStagingTableLoaderSupport {
  private final DBStagingTable _table;

  public DBStagingTableLoaderSupport(DBStagingTable table) {
    _table = table;
  }

  /** The stand-in data model declares no integrity checks for its staging tables. */
  public void buildIntegrityChecks(LoaderIntegrityCheckContainerContext context) {
  }
}
