// Stand-in for the platform's staging table of an entity type. The stand-in knows no columns.
package com.elnovio.pl.system.database.datamodel;

public class DBStagingTable {
  private final String _name;

  public DBStagingTable(String name) {
    _name = name;
  }

  public com.elnovio.pl.system.database.datamodel.loader.DBStagingTableLoaderSupport getLoaderSupport() {
    return new com.elnovio.pl.system.database.datamodel.loader.DBStagingTableLoaderSupport(this);
  }

  public String getName() {
    return _name;
  }

  public PublicIDStagingColumn getPublicIDStagingColumn() {
    return new PublicIDStagingColumn();
  }

  public DBColumn getDBColumn(String columnName) {
    return null;
  }
}
