package com.elnovio.testharness.v3;

/**
 * Interface implemented by environment delegates.  Default methods provided so that classes can implement just the
 * parts that they need.
 */
public interface EnvironmentDelegate {

  /**
   * Every hook defaults to doing nothing, so implementations override only the phases they use.
   */
  default void beforeTestSuite() {}

  default void afterTestSuite() {}

  default void beforeRemoteExecution() throws Exception {}

  default void afterRemoteExecution() throws Exception {}

  /**
   * Object used when there is no environment delegate
   */
  EnvironmentDelegate NOOP = new EnvironmentDelegate() {};

}
