// Stand-in for the platform's manager of batch processes: the stand-in server has no process work, so a started run
// carries out no operations and is complete at once; it knows the runs it started.
package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import typekey.BatchProcessType;

public class BatchProcessManagerImpl implements BatchProcessManager {
  private final AtomicInteger _nextPid = new AtomicInteger(1);
  private final Map<ProcessID, ProcessStatus> _runs = new ConcurrentHashMap<ProcessID, ProcessStatus>();

  public static void init() {
    PLDependencies.setBatchProcessManager(new BatchProcessManagerImpl());
  }

  public ProcessStatus batchProcessStatus(ProcessID id) {
    return _runs.get(id);
  }

  public ProcessID startBatchProcess(final BatchProcessType type, Serializable... args) {
    ProcessID pid = new ProcessID(_nextPid.getAndIncrement());
    _runs.put(pid, new ProcessStatus() {
      public String getType() {
        return type.getCode();
      }

      public boolean isComplete() {
        return true;
      }

      public boolean getSuccess() {
        return true;
      }

      public String getFailureReason() {
        return null;
      }

      public String getDetailedStatus() {
        return type.getCode() + ": complete, 0 operations";
      }

      public Integer getOpsCompleted() {
        return 0;
      }

      public int getFailedOps() {
        return 0;
      }
    });
    return pid;
  }

  /** The runs are complete at once, so there is nothing to stop. */
  public boolean requestTermination(ProcessID id) {
    return false;
  }
}
