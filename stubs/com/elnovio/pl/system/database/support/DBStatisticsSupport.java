// Stand-in for the platform's database statistics support; the stand-in has no tables to update.
package com.elnovio.pl.system.database.support;

import gw.api.webservice.systemTools.UpdateTableStatisticsData;

public class DBStatisticsSupport {
  public UpdateTableStatisticsData[] getUpdateDatabaseStatisticsStatements() {
    return new UpdateTableStatisticsData[0];
  }
}
