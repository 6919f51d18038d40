package gw.testharness.clustering;

import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Sets up the cluster test environment before the suite runs and assures that
 * {@link ClusterTestManager#afterTestSuite()} is always run afterwards.
 */
public class ClusterTestSuite extends TestSuite {

  /**
   * The manager is torn down in finally, so the environment stops even when the suite run throws.
   */
  @Override
  public void run(TestResult result) {
    ClusterTestManager.beforeTestSuite();
    try {
      super.run(result);
    }
    finally {
      ClusterTestManager.afterTestSuite();
    }

  }
}
