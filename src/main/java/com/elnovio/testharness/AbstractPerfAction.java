/*
 * Provides the base for performance actions that run either as ordinary tests or inside a GMeter
 * load run. The constructor builds the smoke-test helper as a generated subclass of
 * RemoteModeSmokeTestHelper; each of its non-abstract methods first checks for thread interruption
 * and loop completion, and throws LoopHaltException to stop a looping thread. The constructor also
 * records GMeter state under property names that setTestProperties reads back into
 * GMeterDependencies before it opens the GTL writer. The job and test configuration getters fill
 * their fields lazily, falling back to built-in defaults when GMeter supplies no job
 * configuration. afterMethod recovers between iterations by pausing and returning to the Login
 * page, unless the loop has already finished.
 */
package com.elnovio.testharness;

import com.google.common.base.Throwables;
import com.elnovio.commons.performance.gmeter.GMeterDependencies;
import com.elnovio.commons.performance.gmeter.GMeterUtil;
import com.elnovio.commons.performance.gmeter.IPerfActionContext;
import com.elnovio.commons.performance.gmeter.LoopHaltException;
import com.elnovio.commons.performance.gmeter.PerfJobConfigurationImpl;
import com.elnovio.commons.performance.gmeter.PerfTiming;
import com.elnovio.commons.performance.gmeter.SynchronizedFileWriter;
import com.elnovio.commons.smoketest.IBrowserMockingSmokeTestHelper;
import com.elnovio.commons.smoketest.ISmokeTest;
import com.elnovio.commons.smoketest.ISmokeTestHelperInternal;
import com.elnovio.commons.smoketest.RemoteModeSmokeTestHelper;
import com.elnovio.commons.system.smoketest.BranchContext;
import com.elnovio.commons.system.smoketest.ISmokeTestLoopManager;
import com.elnovio.commons.system.smoketest.ISmokeTestPerfJobConfiguration;
import com.elnovio.commons.system.smoketest.ISmokeTestPerfTestConfiguration;
import com.elnovio.commons.system.smoketest.SmokeTestLoopManagerImpl;
import com.elnovio.commons.system.smoketest.SmokeTestPerfTestConfigurationImpl;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.pl.system.server.Version;
import com.elnovio.testharness.datagen.MultibyteConfig;

import gw.api.databuilder.UniqueKeyGenerator;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.FileUtil;
import gw.testharness.DatabaseForTest;
import gw.testharness.ISmokeTestHelper;
import gw.testharness.ProductType;
import gw.testharness.RealPCFs;
import gw.testharness.RunInDatabase;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;
import gw.testharness.TestPropertyUtil;
import gw.testharness.perf.AppServerAddress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;
import net.bytebuddy.matcher.ElementMatchers;

@SmokeTest
@ServerTest
@RealPCFs
@GeneratePerfDataIfMissing
@RunInDatabase(DatabaseForTest.PRODUCTION)
public abstract class AbstractPerfAction extends TestBase implements ISmokeTest, IPerfActionContext, Serializable
{
  /**
   * Still null when the constructor hands it to the helper factory. afterMethod refreshes it from
   * the helper, and afterClass finalizes it and clears it.
   */
  private Object _persistentState;
  private ISmokeTestHelper _smokeTest;
  private BranchContext _branchCtx;
  private ISmokeTestLoopManager _loopManager;
  /**
   * Once setTestMethodDone sets this, the interceptor no longer halts on loop completion. Only
   * thread interruption then stops helper calls.
   */
  private boolean _testMethodDone = false;
  private ISmokeTestPerfJobConfiguration _jobConfiguration;
  private ISmokeTestPerfTestConfiguration _testConfiguration;
  private int _threadNumber = 1;
  /**
   * Zero-based, as getLoadHostNumber documents.
   */
  private int _loadHostNumber = 0;
  /**
   * Written by userThinkTime and read back only through getUserDelayFactor.
   */
  private int _userDelayFactor = 1;
  /**
   * Gives each thread its own map. The anonymous subclass creates an empty HashMap the first time
   * a thread calls get.
   */
  private ThreadLocal<Map<String, Object>> _threadSpecificTestState;
  /**
   * Starts as the GMeter property map and is replaced by the merged map in setTestProperties.
   */
  private Map<String, String> _jobProperties = GMeterDependencies.getProperties();

  public AbstractPerfAction(String name) {
    super(name);
    // The helper must exist before BranchContext receives this. At this point _persistentState is
    // still null, so the helper starts without saved state.
    _smokeTest = createInterruptDetectingSmokeTestHelper();
    _branchCtx = new BranchContext(this);
    _threadSpecificTestState = new ThreadLocal<Map<String, Object>>()
    {
      @Override
      protected Map<String, Object> initialValue()
      {
        return new HashMap<String, Object>();
      }
    };

    // Set properties from GMeterDependencies
    try {
      // Each value is stored as a test property so setTestProperties can apply it again through
      // getTestProperty.
      TestPropertyUtil.set(this, "_loadHostNumber", GMeterDependencies.getLoadHostNumber());
      TestPropertyUtil.set(this, "_productWarDir", GMeterDependencies.getProductWarDir());
      TestPropertyUtil.set(this, "_scriptName", GMeterDependencies.getScriptName());
      TestPropertyUtil.set(this, "_isRunningGMeter", GMeterUtil.isRunningGMeter());

      ISmokeTestPerfJobConfiguration jobconfig = GMeterUtil.getJobConfiguration();
      // When GMeter has no job configuration nothing is recorded, so setTestProperties later
      // passes whatever getTestProperty returns for that name.
      if (jobconfig != null) {
        TestPropertyUtil.set(this, "_jobConfiguration", jobconfig);
      }
      TestPropertyUtil.set(this, "_jobProperties", GMeterDependencies.getProperties());
    } catch(Throwable e) {
      System.out.println("Exception setting test properties");
      e.printStackTrace();
      // Unchecked throwables are rethrown unchanged, and checked ones are wrapped in
      // RuntimeException, so construction fails either way.
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }

  protected boolean isMultibyte()
  {
    return MultibyteConfig.isMultibyte();
  }

  private ISmokeTestHelper createInterruptDetectingSmokeTestHelper()
  {
    // The factory override replaces the perf helper with the interrupt-detecting proxy built
    // below. All other helper kinds keep the default factory behaviour.
    return SmokeTestRuntimeUtil.createInstanceForTest(
        new PerfActionSmokeTestHelperCallbacks(this),
        _persistentState,
        new SmokeTestRuntimeUtil.DefaultSmokeTestHelperFactory()
        {
          @Override
          public ISmokeTestHelper createPerfSmokeTestHelper(PerfActionSmokeTestHelperCallbacks testBase)
          {
            return createSmokeTestHelperProxy(testBase);
          }
        });
  }

  private ISmokeTestHelper createSmokeTestHelperProxy(PerfActionSmokeTestHelperCallbacks testBase)
  {
    try
    {
      // A fresh key per call gives each generated class a distinct name in the package, so several
      // instances can load their subclasses into the same class loader.
      String interceptorClassName = String.format("%s.InterruptAwareExtRemoteModeSmokeTestHelper_%s", AbstractPerfAction.class.getPackage().getName(), UniqueKeyGenerator.get().nextKey());
      // Every matched non-abstract method delegates to the interceptor. The loaded class is then
      // instantiated through the constructor that takes the callbacks, which the generated
      // subclass carries over from RemoteModeSmokeTestHelper.
      return (ISmokeTestHelper) new ByteBuddy()
              .subclass(RemoteModeSmokeTestHelper.class)
              .name(interceptorClassName)
              .method(ElementMatchers.not(ElementMatchers.isAbstract()))
              .intercept(MethodDelegation.to(new InterruptDetectingSmokeTestHelperInterceptor()))
              .make()
              .load(getClass().getClassLoader())
              .getLoaded()
              .getConstructor(PerfActionSmokeTestHelperCallbacks.class)
              .newInstance(testBase);
    }
    catch (Exception e)
    {
      // Reflection and class-generation failures surface as runtime exceptions, so construction of
      // the action fails.
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  /**
   * A non-static inner class, so it reads the enclosing action's _testMethodDone flag and loop
   * manager on each intercepted call.
   */
  public class InterruptDetectingSmokeTestHelperInterceptor
  {
    @RuntimeType
    public Object intercept(@SuperCall Callable<?> zuper) throws Exception
    {
      // Halts when the thread is interrupted, or when the loop has finished while the test method
      // is still running. After setTestMethodDone, only interruption halts.
      if (Thread.currentThread().isInterrupted() || (!_testMethodDone && getLoop().isDoneWithoutAdvance()))
      {
        throw new LoopHaltException();
      }
      // Otherwise the original RemoteModeSmokeTestHelper method runs and its result is returned
      // unchanged.
      return zuper.call();
    }
  }

  @Override
  public void setTestProperties(Map<String, Object> properties)
  {
    super.setTestProperties(properties);
    // The casts assume the types the constructor recorded. The job configuration must be a
    // PerfJobConfigurationImpl, and _isRunningGMeter is unboxed, so a missing value throws
    // NullPointerException.
    GMeterDependencies.setJobConfiguration(
            (PerfJobConfigurationImpl)getTestProperty("_jobConfiguration"));
    GMeterDependencies.setLoadHostNumber((Integer)getTestProperty("_loadHostNumber"));
    GMeterDependencies.setScriptName((String) getTestProperty("_scriptName"));
    boolean isGMeterRunning = (Boolean) getTestProperty("_isRunningGMeter");
    if (isGMeterRunning) {
      GMeterUtil.setRunningGMeter(
              (PerfJobConfigurationImpl)getTestProperty("_jobConfiguration"));
    }
    // Merges the recorded job properties into GMeterDependencies, then re-reads the full map so
    // getProperties sees the merged set.
    GMeterDependencies.addProperties((Map<String, String>) getTestProperty("_jobProperties"));
    _jobProperties = GMeterDependencies.getProperties();

    PerfJobConfigurationImpl jobConfiguration = GMeterDependencies.getJobConfiguration();
    if (jobConfiguration != null) {
      String resultDir = jobConfiguration.getResultDir();
      String tempResultDir = jobConfiguration.getTempResultDir();
      // A temporary result directory takes precedence over the final one.
      String immediateResultDir = (tempResultDir != null) ? tempResultDir : resultDir;

      // set gtlWriter
      String scriptName = GMeterDependencies.getScriptName();
      String gtlFileName = GMeterUtil.getTargetGTLFileName(GMeterDependencies.getJobConfiguration().getServerHostName(),
              GMeterDependencies.getJobConfiguration().getServerPort(),
              scriptName);
      // For example, result directory /r and GTL name a.gtl give /r, then the platform separator,
      // then a.gtl.
      String gtlFilePath = immediateResultDir + File.separator + gtlFileName;
      try {
        // The writer is wrapped in SynchronizedFileWriter and published through
        // GMeterDependencies.
        GMeterDependencies.setGtlWriter(new SynchronizedFileWriter(FileUtil.getFileWriter(gtlFilePath)));
      }
      catch (FileNotFoundException e) {
        // A GTL file that cannot be opened makes setTestProperties fail with an unchecked
        // exception.
        throw new UncheckedIOException(e);
      }
    }
  }

  @Override
  protected void afterMethod(Throwable possibleException) throws Exception
  {
    PerfActionLoggers.FRAMEWORK.debug("AbstractPerfAction.afterMethod");
    // Returning here also skips super.afterMethod, because the try/finally below is never entered.
    // This call to getLoop also guarantees _loopManager is non-null further down.
    if (getLoop().isDoneWithoutAdvance()) {
      PerfActionLoggers.FRAMEWORK.debug("Skipping afterMethod as our loop is finished :" + possibleException + "(" + Thread.currentThread().getName() + ")");
      return;
    }
    try
    {
      // Captured before recovery navigation, so afterClass finalizes the state from the end of the
      // test method.
      _persistentState = ((ISmokeTestHelperInternal) _smokeTest).getPersistentState();
      // The random pause lies between 2000 and 7000 ms. An interrupt ends it early and is
      // swallowed by sleepInterruptibly.
      long waitTime = GlobalRandomSource.GW_RANDOM.NUM.nextInt(2000, 7000);
      PerfActionLoggers.FRAMEWORK.debug("afterMethod waiting " + waitTime + "ms before recovery :" + possibleException + "(" + Thread.currentThread().getName() + ")");
      sleepInterruptibly(waitTime);

      // Navigation happens only when the helper is not already on the Login page.
      if (!isOnLoginPage()) {
        try {
          _smokeTest.goToEntryPoint("Login");
        } catch (Throwable t) {
          // A navigation failure is rethrown only while the loop is still running. The original
          // test exception, if any, becomes the cause; otherwise the navigation failure does. Once
          // the loop is done, the failure is only logged.
          if (!_loopManager.isDoneWithoutAdvance()) {
            throw new RuntimeException("Logout failed: " + t.getMessage(), possibleException == null ? t : possibleException);
          } else {
            PerfActionLoggers.FRAMEWORK.debug("Not logging out as our loop is finished :" + possibleException + "(" + Thread.currentThread().getName() + ")");
          }
        }
      }

    }
    finally
    {
      // Runs whether or not recovery throws.
      super.afterMethod(possibleException);
    }
  }

  private void sleepInterruptibly(long waitTime) {
    try {
      // When Thread.sleep throws InterruptedException it clears the thread's interrupted status.
      // The status stays cleared after this method returns.
      Thread.sleep(waitTime);
    } catch (InterruptedException e) {
    } //ignored
  }

  private boolean isOnLoginPage()
  {
    // The Login page type is resolved by name through the type system on every call.
    return AbstractSmokeTestBase.isOnPage(_smokeTest, TypeSystem.getByFullName("gw.smoketest.Login"));
  }

  @Override
  protected void beforeClass() throws Exception
  {
    super.beforeClass();
    PerfActionLoggers.FRAMEWORK.debug("AbstractPerfAction.beforeClass");
    if (isRunningAsTest()) {
      PerfActionLoggers.FRAMEWORK.info("Running perf action in test mode.");
    } else {
      PerfActionLoggers.FRAMEWORK.info("Running perf action in ph mode.");
    }
    if (MultibyteConfig.isMultibyte()) {
      PerfActionLoggers.FRAMEWORK.debug("Running perf actions against a multi-byte dataset.");
    }
    // Only in test mode, meaning not under GMeter. The size and host getters lazily create the
    // default job configuration when GMeter provides none.
    if (isRunningAsTest()) {
      com.elnovio.pl.performance.PerfResourceFactory.createPerfResourceFactory().initializePerfRepositories(getDbSize(), getDbSupportedUsers(), getLoadHostNumber(),
              getNumLoadHosts());
    }
  }

  @Override
  protected void beforeMethod() throws Exception
  {
    super.beforeMethod();
    // Methods whose names start with LoadTest or testExecute skip this per-method repository
    // initialization. All others reinitialize before each run.
    if (!getName().startsWith("LoadTest") && !getName().startsWith("testExecute")) {
      com.elnovio.pl.performance.PerfResourceFactory.createPerfResourceFactory().initializePerfRepositories(getDbSize(), getDbSupportedUsers(), getLoadHostNumber(),
              getNumLoadHosts());
    }
  }

  @Override
  protected void afterClass() throws Exception
  {
    super.afterClass();
    // Finalizes the last state captured by afterMethod, then drops the reference.
    SmokeTestRuntimeUtil.finalizePersistentState(_persistentState);
    _persistentState = null;
    if (null != _threadSpecificTestState) {
      // Removes only the calling thread's map; maps held by other threads are untouched.
      _threadSpecificTestState.remove();
    }
  }

  public void setThreadSpecificTestState(String key, Object value)
  {
    // Entries are visible only to the calling thread, and put replaces any earlier value stored
    // under the same key.
    Map<String, Object> threadSpecificState = _threadSpecificTestState.get();
    threadSpecificState.put(key, value);
  }

  public Object getThreadSpecificTestState(String key)
  {
    // Returns null for a key this thread never set.
    return _threadSpecificTestState.get().get(key);
  }

  @Override
  public void runTest() throws Throwable
  {
    super.runTest();
  }

  @Override
  public final ISmokeTestHelper getSmokeTest()
  {
    return _smokeTest;
  }

  @Override
  public void assertOnPage(IType pageType)
  {
    AbstractSmokeTestBase.assertOnPage(getSmokeTest(), pageType);
  }

  @Override
  public void assertOnPage(IType pageType, String... cardNames)
  {
    AbstractSmokeTestBase.assertOnPage(getSmokeTest(), pageType, cardNames);
  }

  @Override
  public final boolean recordEveryPageTransition()
  {
    // Every transition is recorded when there is no GMeter job configuration. Otherwise recording
    // follows the configuration's save-output flag.
    return GMeterDependencies.getJobConfiguration() == null || GMeterDependencies.getJobConfiguration().getSaveOutput();
  }

  @Override
  public ISmokeTestLoopManager getLoop()
  {
    // A SmokeTestLoopManagerImpl is created on first use unless setLoop supplied one earlier.
    if (_loopManager == null) {
      _loopManager = new SmokeTestLoopManagerImpl();
    }
    return _loopManager;
  }

  public void setLoop(ISmokeTestLoopManager loopManager)
  {
    _loopManager = loopManager;
  }

  public ISmokeTestPerfTestConfiguration getTestConfiguration()
  {
    return _testConfiguration;
  }

  public void setTestConfiguration(ISmokeTestPerfTestConfiguration testConfiguration)
  {
    _testConfiguration = testConfiguration;
  }

  @Override
  public int getThreadNumber()
  {
    return _threadNumber;
  }

  public void setThreadNumber(int threadNumber)
  {
    _threadNumber = threadNumber;
  }

  /**
   * @return the load host number as an int where 0 is the first load host.
   */
  @Override
  public int getLoadHostNumber()
  {
    return _loadHostNumber;
  }

  public void setLoadHostNumber(int loadHostNumber)
  {
    _loadHostNumber = loadHostNumber;
    // Changing the host number immediately reinitializes the perf repositories with the new value.
    // This also triggers the lazy job configuration lookup.
    com.elnovio.pl.performance.PerfResourceFactory.createPerfResourceFactory().initializePerfRepositories(getDbSize(), getDbSupportedUsers(), getLoadHostNumber(),
            getNumLoadHosts());
  }

  @Override
  public String getPerfTestName()
  {
    // Each job getter below first ensures _jobConfiguration is non-null, then delegates to it.
    checkJobConfiguration();

    return _jobConfiguration.getPerfTestName();
  }

  @Override
  public String getServerHostName()
  {
    checkJobConfiguration();

    return _jobConfiguration.getServerHostName();
  }

  @Override
  public int getServerPort()
  {
    checkJobConfiguration();

    return _jobConfiguration.getServerPort();
  }

  @Override
  public String getShortAppName()
  {
    checkJobConfiguration();

    return _jobConfiguration.getShortAppName();
  }

  @Override
  public String getFullAppName()
  {
    checkJobConfiguration();

    return _jobConfiguration.getFullAppName();
  }

  @Override
  public String getTargetWebapp()
  {
    checkJobConfiguration();

    return _jobConfiguration.getTargetWebapp();
  }

  @Override
  public String getServerTarget()
  {
    checkJobConfiguration();

    return _jobConfiguration.getServerTarget();
  }

  @Override
  public List<AppServerAddress> getAllTargetServers()
  {
    checkJobConfiguration();

    return _jobConfiguration.getAllTargetServers();
  }

  @Override
  public String getResultDir()
  {
    checkJobConfiguration();

    return _jobConfiguration.getResultDir();
  }

  @Override
  public int getTestLoopCount()
  {
    checkJobConfiguration();

    return _jobConfiguration.getTestLoopCount();
  }

  @Override
  public int getTestDurationSeconds()
  {
    checkJobConfiguration();

    return _jobConfiguration.getTestDurationSeconds();
  }

  @Override
  public int getRampUp()
  {
    checkJobConfiguration();

    return _jobConfiguration.getRampUp();
  }

  @Override
  public int getDbSize()
  {
    checkJobConfiguration();

    return _jobConfiguration.getDbSize();
  }

  @Override
  public int getDbSupportedUsers()
  {
    checkJobConfiguration();

    return _jobConfiguration.getDbSupportedUsers();
  }

  @Override
  public int getNumLoadHosts()
  {
    checkJobConfiguration();

    return _jobConfiguration.getNumLoadHosts();
  }

  @Override
  public String getScriptFilename()
  {
    checkTestConfiguration();

    return _testConfiguration.getScriptFilename();
  }

  @Override
  public int getThreadCount()
  {
    checkTestConfiguration();

    return _testConfiguration.getThreadCount();
  }

  @Override
  public final int getUserDelay()
  {
    checkTestConfiguration();

    // The configured delay is raised to at least getMinUserDelay. With the default minimum of 0, a
    // configured delay of 10 stays 10.
    return Math.max(_testConfiguration.getUserDelay(), getMinUserDelay());
  }

  protected boolean isPerformanceTest()
  {
    return GMeterDependencies.isPerfTest();
  }

  public int getMinUserDelay()
  {
    return 0;
  }

  private void checkJobConfiguration()
  {
    // Once set, the job configuration is never looked up again, even if GMeterUtil later supplies
    // one.
    if (_jobConfiguration == null)
    {
      if (GMeterUtil.getJobConfiguration() == null) {
        _jobConfiguration = new SmokeTestPerfJobConfigurationImpl();
      } else {
        _jobConfiguration = GMeterUtil.getJobConfiguration();
      }
    }
  }

  private void checkTestConfiguration()
  {
    if (_testConfiguration == null)
    {
      // Without a test configuration, a SmokeTestPerfTestConfigurationImpl with its own defaults
      // is used.
      _testConfiguration = new SmokeTestPerfTestConfigurationImpl();
    }
  }

  public final void setLVCount(int lvRowCount)
  {
    // Uses the current page name as the list-view name.
    setLVCount(_smokeTest.getCurrentPageName(), lvRowCount);
  }

  public final void setLVCount(String lvName, int lvRowCount)
  {
    // The count is keyed by current page, test name and list-view name.
    PerfTiming.setLVCount(_smokeTest.getCurrentPageName(), getName(), lvName, lvRowCount);
  }

  public final int getUserDelayFactor()
  {
    return _userDelayFactor;
  }

  public final void userThinkTime(int factor)
  {
    _userDelayFactor = factor;
  }

  public final void forceImmediatePause(int minUserThinkTime, int maxUserThinkTime) throws InterruptedException
  {
    // The upper bound passed is one less than maxUserThinkTime. For example, min 2 and max 5 pass
    // 4; a draw of 3 with a user delay of 10 sleeps 30 ms. The product is computed in int before
    // being widened to long.
    int thinkTime = GlobalRandomSource.GW_RANDOM.NUM.nextInt(minUserThinkTime, maxUserThinkTime - 1);
    long pause = thinkTime * getUserDelay();
    Thread.sleep(pause);
  }

  /**
   * Downloads the content behind the given element.
   *
   * @param elementId
   * @return the input stream of the downloaded document
   * @throws java.io.IOException
   */
  public final InputStream download(String elementId) throws IOException
  {
    return _smokeTest.download(elementId);
  }

  /**
   * This method sets the specified file inside a file upload element.
   *
   * @param elementId the element ID which points to a file upload element
   * @param filePath  the full path to a file on disk which we will upload
   * @param file      the file which we will upload
   * @throws java.io.IOException if the upload fails
   */
  public final void upload(String elementId, String filePath, File file) throws IOException
  {
    _smokeTest.upload(elementId, filePath, file);
  }

  public final BranchContext getBranchContext()
  {
    return _branchCtx;
  }

  public void setTestMethodDone()
  {
    _testMethodDone = true;
  }

  public final Map<String, String> getProperties() {
    return _jobProperties;
  }

  public final String getProperty(String propName, String defValue) {
    String propVal = getProperties().get(propName);
    String val;
    // The default is used only when the key is absent or mapped to null.
    if (propVal == null) {
      val = defValue;
    } else {
      val = propVal;
    }
    return val;
  }
  
  public Object getCurrentPage()
  {
    return _smokeTest.getCurrentPage();
  }

  public Object getCurrentWorksheet()
  {
    return _smokeTest.getCurrentWorksheet();
  }

  public String dismissAndGetConfirmation()
  {
    return _smokeTest.dismissAndGetConfirmation();
  }

  public String dismissAndGetAlert()
  {
    return _smokeTest.dismissAndGetAlert();
  }

  public boolean isConfirmationShowing()
  {
    return _smokeTest.isConfirmationShowing();
  }

  protected void saveCurrentPage(String fullPathName) throws IOException
  {
    _smokeTest.saveCurrentPage(fullPathName);
  }

  public void writeBinaryFile(final String fullPathName, final InputStream is) throws IOException
  {
    _smokeTest.writeBinaryFile(fullPathName, is);
  }

  @Override
  public Boolean isRunningAsTest()
  {
    // Test mode means GMeterUtil reports no GMeter run.
    return ! GMeterUtil.isRunningGMeter();
  }

  public Object refreshPage()
  {
    _smokeTest.refresh();
    // Returns the page the helper shows after the refresh, not the page from before it.
    return getCurrentPage();
  }

  public Object goToEntryPoint(String entryPoint)
  {
    _smokeTest. goToEntryPoint(entryPoint);
    return getCurrentPage();
  }

  public Object goToEntryPoint(String entryPoint, Map<String, String> parameters)
  {
    _smokeTest. goToEntryPoint(entryPoint, parameters);
    return getCurrentPage();
  }

  public String goToServerURL(String action, Map<String, String> parameters) throws IOException {
    // Helpers that do not mock a browser are navigated through the entry point instead, and no
    // response text is returned for them.
    if( ! (_smokeTest instanceof IBrowserMockingSmokeTestHelper) )
    {
      _smokeTest.goToEntryPoint(action, parameters);
      return null;
    }
    // Only browser-mocking helpers return the server's response text.
    return ((IBrowserMockingSmokeTestHelper)_smokeTest).goToServerURL(action, parameters);
  }

  /**
   * Supplies fixed defaults when GMeter has no job configuration. As an inner class, it draws the
   * test name, environment and results directory from the enclosing action.
   */
  private class SmokeTestPerfJobConfigurationImpl implements ISmokeTestPerfJobConfiguration, Serializable
  {

    public SmokeTestPerfJobConfigurationImpl()
    {
    }

    @Override
    public String getPerfTestName()
    {
      return AbstractPerfAction.this.getName();
    }

    @Override
    public String getServerHostName()
    {
      return "localhost";
    }

    @Override
    public int getServerPort()
    {
      return 8080;
    }

    @Override
    public List<AppServerAddress> getAllTargetServers()
    {
      return Collections.singletonList(new AppServerAddress(getServerHostName(), getServerPort()));
    }

    @Override
    public String getShortAppName()
    {
      return Version.getAppCode();
    }

    @Override
    public String getFullAppName()
    {
      return Version.getAppName();
    }

    @Override
    public String getTargetWebapp()
    {
      return getShortAppName();
    }

    @Override
    public String getServerTarget()
    {
      return AbstractPerfAction.this.getTestEnvironment().getAppServerURL();
    }

    @Override
    public String getResultDir()
    {
      return AbstractPerfAction.this.getTestResultsDir().getAbsolutePath();
    }

    @Override
    public int getTestLoopCount()
    {
      return 2;
    }

    @Override
    public int getTestDurationSeconds()
    {
      return -1;
    }

    @Override
    public int getRampUp()
    {
      return 0;
    }

    @Override
    public int getDbSize()
    {
      // The database size depends on the product type; for example, CC gives 100. Any product type
      // not listed gives 25000.
      if( getTestEnvironment().getProductType().equals(ProductType.BC) ) {
        return 10;
      } else if (getTestEnvironment().getProductType().equals(ProductType.PX)) {
        return 1000;
      } else if (getTestEnvironment().getProductType().equals(ProductType.CC)) {
        return 100;
      } else if (getTestEnvironment().getProductType().equals(ProductType.PC)) {
        return 4;
      } else
        return 25000;
    }

    @Override
    public int getDbSupportedUsers()
    {
      return 0;
    }

    @Override
    public int getNumLoadHosts()
    {
      return 1;
    }

    public String getScriptFilename()
    {
      return "";
    }

    public int getThreadCount() { return 1; }

    public int getUserDelay() { return 10; }
  }
}
