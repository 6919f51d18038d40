// Stand-in for the platform's manager of batch processes.
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.exception.AlreadyRunningException;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;

import java.io.Serializable;

import typekey.BatchProcessType;

public interface BatchProcessManager {
  ProcessStatus batchProcessStatus(ProcessID id);

  /** Starts a run of the process with the given arguments; fails if one is running. */
  ProcessID startBatchProcess(BatchProcessType type, Serializable... args) throws AlreadyRunningException;

  /** Asks the run to stop; whether it stops is up to the process. */
  boolean requestTermination(ProcessID id);
}
