// Stand-in for the platform's manager of batch processes.
package com.elnovio.pl.system.batchprocessing;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;

public interface BatchProcessManager {
  ProcessStatus batchProcessStatus(ProcessID id);
}
