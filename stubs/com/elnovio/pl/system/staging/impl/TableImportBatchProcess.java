// Stand-in for the platform's batch process that moves loaded staging table rows into the tables: the stand-in
// platform has no staging tables, so a run moves no rows and fails no operation.
package com.elnovio.pl.system.staging.impl;

import java.io.Serializable;

public class TableImportBatchProcess {
  private final LoadedTableImportBatchProcessParams _params;
  private int _operationsFailed;
  private Integer _returnValue;

  public TableImportBatchProcess(Serializable[] args) {
    _params = (LoadedTableImportBatchProcessParams) args[0];
  }

  public void run() throws Exception {
    _operationsFailed = 0;
    _returnValue = 0;
  }

  public int getOperationsFailed() {
    return _operationsFailed;
  }

  /** The id of the load command of the run. */
  public Integer getReturnValue() {
    return _returnValue;
  }
}
