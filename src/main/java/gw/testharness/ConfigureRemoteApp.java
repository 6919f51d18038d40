package gw.testharness;

/**
 * This interface can be implemented and instantiated as a plugin to perform some configuration needed to get
 * applications up and running with the TestHarness but is not implemented by the TestHarness Framework
 */
public interface ConfigureRemoteApp {
  /**
   * Runs for each application and the driving version it must match.
   */
  public void configureApplicationForDrivingAppVersion(String appName, String drivingAppVersion);
}
