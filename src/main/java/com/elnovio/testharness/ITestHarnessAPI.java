/*
 * Java RMI remote interface listing test-harness operations by name. Every method declares
 * RemoteException, as RMI requires of remote methods.
 */
package com.elnovio.testharness;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface ITestHarnessAPI extends Remote {
  public String getRunlevel()
      throws RemoteException;

  public void setRunlevel(String runlevel)
      throws RemoteException;

  public void snapshotDatabase()
      throws RemoteException;

  public void resetDatabase()
      throws RemoteException;

  public Object runGosuProgram(String gosuInput)
      throws RemoteException;

  public void doPerfDataGen()
      throws RemoteException;

  public void testGroupAssignmentPerformance()
      throws RemoteException;

  public void testAddressBookPerformance()
      throws RemoteException;

  public void doProductSpecificDataSetup()
      throws RemoteException;

  /**
   * num and unit are plain ints, and nothing in this interface fixes their meaning.
   */
  public void advanceSpecifiedDates(String[] dateQualifiers, int num, int unit)
      throws RemoteException;

  public void flushQPlexor()
      throws RemoteException;

  /**
   * The verify methods return a String rather than failing, and this interface fixes no format for
   * it.
   */
  public String verifyWorkflowStarted(String workflowName)
      throws RemoteException;

  public String verifyWorkflowOnStep(String stepName)
      throws RemoteException;

  public void invokeWorkflowTrigger(String triggerName)
      throws RemoteException;

  public String verifyWorkflowTriggerAvailable(String triggerName)
      throws RemoteException;

  public String verifyWorkflowTriggerUnavailable(String triggerName)
      throws RemoteException;

  public void workflowPassTime(String duration)
      throws RemoteException;

  public void workflowSetTime(Date date)
      throws RemoteException;
}
