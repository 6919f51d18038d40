/*
 * Operations a performance-test client can invoke on an application server; PerfAPIUtil returns
 * implementations that forward each call to a web service.
 */
package gw.perfaction;

public interface IPerfAPI {
  public abstract void testPerformance();

  public abstract void maybeDoAGC();

  public abstract String runGosuProgram(String gosuProgram);

  public abstract String invokeOnRemoteAppTest(String methodName, String[] args);

  public abstract void testAddressBookPerformance();

  public abstract void advanceSpecifiedDates(String[] beanPaths, int days);

  public abstract void testGroupAssignmentPerformance();
}
