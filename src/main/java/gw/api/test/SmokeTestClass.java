/*
 * Runs browser-style smoke tests as a test class by wrapping each test method in a logged-in
 * server context, a page recorder and a smoke-test helper that is created lazily. The helper is
 * built on first use from the callbacks and the static _persistentState, so state saved when one
 * method is torn down feeds the helper of the next method, until the class teardown finalizes it
 * and nulls it. beforeMethod must run setUpSmokeTestBeforeMethod so that the recorder and helper
 * exist for the test. afterMethod saves the state, records failure details, closes the recorder,
 * and then clears the helper and recorder so each method starts fresh. The navigation methods all
 * delegate to the helper.
 */
package gw.api.test;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.smoketest.ISmokeTestHelperInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.testharness.SmokeTestRuntimeUtil;
import com.elnovio.testharness.smoketest.SmokeTestPageRecorderOptions;
import com.elnovio.testharness.smoketest.ZipFileSmokeTestPageRecorder;
import com.elnovio.testharness.v3.ServerTestFixture;
import com.elnovio.testharness.v3.TestClassSmokeTestHelperCallbacks;

import entity.User;

import gw.pl.persistence.core.Key;
import gw.testharness.ISmokeTest;
import gw.testharness.ISmokeTestHelperCallbacks;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.function.Supplier;

import junit.framework.AssertionFailedError;

/**
 * Base class for smoke tests.
 */
public class SmokeTestClass extends TestClass implements ISmokeTest {
  protected SmokeTestClass() {
    super();
    // init runs in both constructors so that the callbacks and the lazy helper exist before any
    // lifecycle hook or API method touches them.
    init();
  }

  protected SmokeTestClass(String name) {
    super(name);
    init();
  }

  private void init() {
    // The callbacks are assigned first because the lazy helper's init reads _smokeTestCallbacks
    // when it is first resolved.
    _smokeTestCallbacks = new TestClassSmokeTestHelperCallbacks(this);
    _smokeTestHelper = new LockingLazyVar<ISmokeTestHelperInternal>() {
      @Override
      protected ISmokeTestHelperInternal init() {
        // Reads the static _persistentState at creation time, so a helper built after a method
        // teardown picks up that method's saved state; for the first method of a class this is
        // null.
        return (ISmokeTestHelperInternal) SmokeTestRuntimeUtil.createInstanceForTest(_smokeTestCallbacks, _persistentState);
      }
    };
  }

  protected ISmokeTestHelperInternal getSmokeTestHelper() {
    // The first call in each method creates the helper, and after clearInstanceVariables the next
    // call creates a new one.
    return _smokeTestHelper.get();
  }

  @Override
  protected void beforeClass() throws Exception {
    setUpCurrentUserIfNecessary();
    ThreadLocalBundleProvider.set(new EntityBundleImpl());
  }

  @Override
  protected void afterClass() throws Exception {
    // The finally block restores the clock, the plugins and the service token even if finalizing
    // the smoke-test state throws.
    try {
      tearDownSmokeTestAfterClass();
    } finally {
      ServerTestFixture.restoreSystemClock();
      restorePlugins();
      PLDependencies.getCommonDependencies().setServiceToken(null);
    }
  }

  @Override
  protected void beforeMethod() throws Exception {
    setUpCurrentUserIfNecessary();
    ThreadLocalBundleProvider.set(new EntityBundleImpl());
    // Runs after the user and bundle are set up, so the helper's beforeMethod sees a logged-in
    // thread with a fresh bundle.
    setUpSmokeTestBeforeMethod();
  }

  @Override
  protected void afterMethod(Throwable possibleException) throws Exception {
    try {
      ThreadLocalBundleProvider.clear();
      // The bundle is cleared before the smoke teardown runs, and the finally block clears the
      // service token even if that teardown throws.
      tearDownSmokeTestAfterMethod(possibleException);
    } finally {
      PLDependencies.getCommonDependencies().setServiceToken(null);
    }
  }

  /**
   * Sets the super user as the current user if there is no service token or no current user.
   */
  protected void setUpCurrentUserIfNecessary() {
    // A token with no resolvable user also triggers the switch, so a stale token left over from an
    // earlier test is replaced.
    if (PLDependencies.getCommonDependencies().getServiceToken() == null || PLDependencies.getCommonDependencies().getCurrentUser() == null) {
      setCurrentUserToSuperUser();
    }
  }

  protected void setCurrentUserToSuperUser() {
    User user = PLDependencies.getUserFinder().findByCredentialName("su");
    Key superuserId = user.getID();

    PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(superuserId));
  }

  ///////////////////////////////////////////////////////////////////////////
  // Some generally useful harness features for server tests.
  ///////////////////////////////////////////////////////////////////////////

  /**
   * This injects a modifiable SystemClock implementation for this class only.
   */
  protected final void setUpMutableSystemClock() {
    ServerTestFixture.setUpMutableSystemClock();
  }

  /**
   * Restores the database from a backup.
   */
  protected void restoreDBFromBackup() {
    ServerTestFixture.restoreDBFromBackup();
  }

  /**
   * This allows registering of a test plugin implementation for the duration of this class only.
   */
  final protected <T extends InternalPlugin> void registerPlugin(Class<T> pluginInterface, T implementation) {
    ServerTestFixture.registerPlugin(pluginInterface, implementation);
  }

  /**
   * Restores all plugins with registered implementations back to their normal ones.
   */
  final protected void restorePlugins() throws Exception {
    ServerTestFixture.restorePlugins();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Smoke Test API
  ///////////////////////////////////////////////////////////////////////////

  private static Object _persistentState;
  private LockingLazyVar<ISmokeTestHelperInternal> _smokeTestHelper;
  private ISmokeTestHelperCallbacks _smokeTestCallbacks;
  private ZipFileSmokeTestPageRecorder _recorder;

  public void tearDownSmokeTestAfterClass() {
    // _persistentState is static, so it is shared by every instance of this class; nulling it
    // after finalizing keeps a later class from reusing finished state.
    SmokeTestRuntimeUtil.finalizePersistentState(_persistentState);
    _persistentState = null;
  }

  public void setUpSmokeTestBeforeMethod() throws Exception {
    File directory = _smokeTestCallbacks.getTestResultsDir();
    // Names each recording after the test, for example a type MyTest running method testLogin
    // gives "MyTest.testLogin".
    String recordingName = getTypeName() + "." + getName();
    SmokeTestPageRecorderOptions options = getRecorderOptions();

    _recorder = new ZipFileSmokeTestPageRecorder(directory, recordingName, options);
    _smokeTestHelper.get().beforeMethod(_recorder);
  }

  private Supplier<SmokeTestPageRecorderOptions> _recorderOptionsSupplier = null;

  /**
   * A supplier installed through setRecorderOptionsSupplier takes priority; otherwise the options
   * are built from system parameters for every method.
   */
  private SmokeTestPageRecorderOptions getRecorderOptions() {
    if (_recorderOptionsSupplier != null) {
      return _recorderOptionsSupplier.get();
    } else {
      return SmokeTestPageRecorderOptions.builder().useSystemParameters().build();
    }
  }


  public void tearDownSmokeTestAfterMethod(Throwable possibleException) {
    // The state is captured first, before the helper is torn down and cleared, so the next
    // method's new helper can be built from it.
    _persistentState = _smokeTestHelper.get().getPersistentState();
    try {
      if (possibleException != null) {
        StringBuilder exceptionMessage = new StringBuilder();
        exceptionMessage.append(possibleException.getMessage()).append("\n");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        possibleException.printStackTrace(pw);
        exceptionMessage.append(sw.toString());

        try {
          // The inner try keeps a failure while logging or recording the failure page from hiding
          // the test's own exception; AssertionFailedError is caught separately because it is an
          // Error, not an Exception.
          logAdditionalFailureDetails();

          if (_recorder != null) {
            _recorder.recordFailurePage(getSmokeTestHelper());
          }
        } catch (Exception | AssertionFailedError e) {//NOPMD
          // ignore this exception so the original problem is still reported.
          _smokeTestCallbacks.getLogger().error("Exception when trying to log failure details", e);
        }
      }
      // The recorder is closed whether or not the test failed, after any failure page has been
      // written into it.
      if (_recorder != null) {
        _recorder.close();
      }
    } finally {
      try {
        // The helper's afterMethod runs even if recording or closing throws, and the instance
        // fields are cleared even if afterMethod throws.
        _smokeTestHelper.get().afterMethod(possibleException);
      } finally {
        clearInstanceVariables();
      }
    }

  }

  public Object getCurrentPage() {
    return getSmokeTestHelper().getCurrentPage();
  }

  public Object getCurrentWorksheet() {
    return getSmokeTestHelper().getCurrentWorksheet();
  }

  public String dismissAndGetConfirmation() {
    return getSmokeTestHelper().dismissAndGetConfirmation();
  }

  public boolean isConfirmationShowing() {
    return getSmokeTestHelper().isConfirmationShowing();
  }

  public String dismissAndGetAlert() {
    return getSmokeTestHelper().dismissAndGetAlert();
  }

  public Object refreshPage() {
    return getSmokeTestHelper().refreshPage();
  }

  public Object goToEntryPoint(String entryPoint) {
    return getSmokeTestHelper().goToEntryPoint(entryPoint);
  }

  public Object goToEntryPoint(String entryPoint, Map<String, String> parameters) {
    return getSmokeTestHelper().goToEntryPoint(entryPoint, parameters);
  }

  /**
   * Package-private, so only code in gw.api.test can override the recorder options.
   */
  void setRecorderOptionsSupplier(Supplier<SmokeTestPageRecorderOptions> supplier) {
    _recorderOptionsSupplier = supplier;
  }

  /**
   * Resets the smoke test helper and drops the page recorder.
   */
  private void clearInstanceVariables() {
    // Forces the next getSmokeTestHelper call to build a new helper from the current
    // _persistentState.
    _smokeTestHelper.clear();
    _recorder = null;
  }

  /**
   * Logs the current page name and its messages.
   */
  private void logAdditionalFailureDetails() {
    _smokeTestCallbacks.getLogger().error("Current Page: " + _smokeTestHelper.get().getCurrentPageName());
    _smokeTestCallbacks.getLogger().error("Errors On Page:");
    String[] messages = _smokeTestHelper.get().getMessages();
    // A null message array is tolerated, and only the page name and header are logged.
    if (messages != null) {
      for (String pageMessage : messages) {
        _smokeTestCallbacks.getLogger().error("    * " + pageMessage);
      }
    }
  }

}
