package gw.testharness;

/**
 * IEnvironmentalCondition is used to evaluate your environment, and assess, fairly simplistically, if a test can be run
 * within the present environment. This is intended for things such as checking if you put a Search Index Manager on
 * a separate server, and only run Search tests if that additions environment assumption is met.
 *
 * It is NOT intended for purposes of skipping one or two executions for a test, as this can lead to super confusing
 * test failures.
 *
 */
public interface IEnvironmentalCondition {
  /**
   * Execution goes here, and it is assumed that your test should be run if you return TRUE, and should not run if
   * you return FALSE.
   *
   * The harness will attempt to isolate against exceptions and will NOT run the test if you throw an exception, and
   * will report this as an environmental error.
   */
  boolean isConditionMet();
}
