// Stand-in for the platform's status of a batch process run.
package gw.api.webservice.maintenanceTools;

public interface ProcessStatus {
  String getType();

  boolean isComplete();

  boolean getSuccess();

  String getFailureReason();

  String getDetailedStatus();

  /** The number of operations the run carried out. */
  Integer getOpsCompleted();

  /** The number of operations of the run that failed. */
  int getFailedOps();
}
