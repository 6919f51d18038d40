// Stand-in for the platform's row counts and integrity checks of one staging table in a load.
package com.elnovio.pl.system.database.datamodel;

public interface LoaderIntegrityCheckContainer {
  long getNumRowsInSourceTable();

  long getNumRowsInStagingTable();

  void setNumRowsInStagingTable(long numRowsInStagingTable);
}
