/*
 * A JUnit test case for one remote test method, created by QuickRemoteTestSuite. It carries the
 * remote class name, the suite's test total and flags for the first and last test in the class.
 * When the gw.remote.test system property is set, it runs through a Cactus test runner aimed at
 * that address.
 */
package gw.testharness;

import com.elnovio.testharness.AbstractTest;

@ProductUnderTest(ProductType.PX)
public class QuickRemoteTestCase extends AbstractTest {
  private String _className;
  private int _totalTests;
  private boolean _firstTest = false;
  private boolean _lastTest = false;

  public QuickRemoteTestCase(String className, String methodName, int totalTests, boolean preferToShutdownServerAfterTest) {
    super(methodName);
    _className = className;
    _totalTests = totalTests;
    // This field is inherited. The suite always passes true here.
    _preferToShutdownServerAfterTest = preferToShutdownServerAfterTest;
  }

  @Override
  public String getClassName() {
    return _className;
  }

  public int getTotalTests() {
    return _totalTests;
  }

  public void setFirstTest(boolean firstTest) {
    _firstTest = firstTest;
  }

  public void setLastTest(boolean lastTest) {
    _lastTest = lastTest;
  }

  /**
   * The flag is false unless QuickRemoteTestSuite marks this case as the first one added.
   */
  public boolean isFirstRunnableTestInClass() {
    return _firstTest;
  }
  
  public boolean isLastRunnableTestInClass() {
    return _lastTest;
  }

  @Override
  protected ITestRunner getTestRunner() {
    // The runner is created lazily and only once. If gw.remote.test is unset, _testRunner stays as
    // it was and the superclass decides which runner to use.
    if (_testRunner == null) {
      if (System.getProperty("gw.remote.test") != null) {
        _testRunner = new TestBase.CactusTestRunner(getTestWaitTimeMillis(), System.getProperty("gw.remote.test"));
      }
    }
    return super.getTestRunner();
  }
}
