// Stand-in for the platform's database statistics support; the stand-in has no tables to update.
package com.elnovio.pl.system.database.support;

import gw.api.webservice.systemTools.UpdateTableStatisticsData;

public class DBStatisticsSupport {
  public UpdateTableStatisticsData[] getUpdateDatabaseStatisticsStatements() {
    return new UpdateTableStatisticsData[0];
  }

  /** Runs the statistics update statements on the database and records them in the status. */
  public void updateDatabaseStatistics(boolean incremental, com.elnovio.pl.system.database.dbstatistics.DBStatisticsStatus status,
                                       boolean includeHistograms, boolean onlyStale, boolean async) {
    for (UpdateTableStatisticsData table : getUpdateDatabaseStatisticsStatements()) {
      for (String statement : table.getStatisticsUpdateStatements()) {
        com.elnovio.pl.system.database.DatabaseDependencies.getDatabaseAccessor().execute(statement);
        status.addStatement(statement);
      }
    }
  }
}
