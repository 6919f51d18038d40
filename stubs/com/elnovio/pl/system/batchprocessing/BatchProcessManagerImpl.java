// Stand-in for the platform's manager of batch processes: the stand-in server runs none, so it knows no process.
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;

public class BatchProcessManagerImpl implements BatchProcessManager {
  public static void init() {
    PLDependencies.setBatchProcessManager(new BatchProcessManagerImpl());
  }

  public ProcessStatus batchProcessStatus(ProcessID id) {
    return null;
  }
}
