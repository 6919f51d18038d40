/*
 * Coordinates a test class running in this JVM with a paired test in a remote JVM, using HTTP URLs
 * and plain socket handshakes. beforeClass checks the annotation and parses the local and remote
 * URLs. It then starts a CactusTestThread that runs a keep-alive test against the remote app,
 * publishes itself as the static handler, and blocks until the remote side connects or the cactus
 * thread fails. A daemon ListenerThread, created before suite startup, owns the handshake server
 * socket. For each test class it waits for the handler to change, then accepts a ready connection
 * and a terminated connection, signalling the handler's locks. afterClass sends the done message,
 * waits for termination and, on the last class, clears the handler so the listener loop ends.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;

import gw.api.system.server.ServerUtil;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ExceptionUtil;
import gw.testharness.MultiAppTest;
import gw.testharness.TestBase;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Test;
import junit.framework.TestFailure;
import junit.framework.TestResult;

public abstract class MultiJVMDrivingTestEnvironmentHandlerBase extends PlatformServerTestEnvironmentHandler {
  private static final String DEFAULT_REMOTE_APP_TEST = "gw.test.pl.multiapp.DefaultRemoteAppTest";
  private static final String HTTP_REGEX_PREFIX = "http://((\\w|-|.)+):(\\d+)/";
  private static final int REMOTE_STARTUP_SHUTDOWN_TIMEOUT_MILLIS = 30 * 60 * 1000; // 30 minutes
  private static final int THREAD_INTERRUPT_WAIT_TIMEOUT_MILLIS = 60 * 1000; // 1 minute
  /**
   * Static fields are shared by every test class in the suite, and the listener thread outlives
   * each handler instance.
   */
  private static ListenerThread listenerThread;
  private static int thisAppHandShakePort = -1;
  private static int thisAppPort = -1;
  private static String thisAppName = null;
  private static boolean isCarbon = false;
  private static final Object handlerLock = new Object();
  /**
   * Handler of the currently running test class; every change is made under handlerLock with
   * notifyAll, which wakes the listener thread.
   */
  private static MultiJVMDrivingTestEnvironmentHandlerBase handler = null;
  protected String _remoteAppURLPrefix = null;
  protected String _remoteAppHostname = null;
  private final Object _remoteAppTestStartupLock = new Object(); // guards the startup process
  private boolean _remoteAppTestStarted = false;
  protected int _remoteAppHandShakePort = -1;
  private final Object _remoteAppTestTerminateLock = new Object(); // guards the termination process
  private boolean _remoteAppTestTerminated = false;
  /**
   * Set true once the cactus thread starts; the cactus thread resets it on a remote error or
   * failure, so afterClass then skips the done message and the join.
   */
  private boolean _launchedCactusTest;
  private CactusTestThread _cactusTestThread;

  public static String getDrivingAppHandShakeInfo() throws UnknownHostException {
    // Produces "host:handshakePort:appPort", or "host:handshakePort" for carbon tests, in the
    // format that setDrivingAppHandShakeInfo on the remote side splits on ':'.
    return InetAddress.getLocalHost().getHostName() + ":" + thisAppHandShakePort + (isCarbon ? "" : ":" + thisAppPort);
  }

  public static String getDrivingAppHandShakeNameInfo() {
    String version = ServerUtil.getServerVersion().getAppVersion();
    PLLoggerCategory.TEST.info("****** App version is " + version);

    // Produces "name:version", which setDrivingAppHandShakeNameInfo on the remote side splits on
    // ':'.
    return thisAppName + ":" + version;
  }

  @Override
  protected void preStartupGWSuite() throws Exception {
    // The listener's constructor binds the handshake socket and sets thisAppHandShakePort, so this
    // runs before the rest of suite startup.
    listenerThread = new ListenerThread();
    listenerThread.start();

    super.preStartupGWSuite();
  }

  @Override
  protected void postShutdownGWSuite() throws Exception {
    // The interrupt ends a wait on handlerLock, but a blocking ServerSocket.accept does not
    // respond to interrupts, so the socket is closed as a second step.
    listenerThread.interrupt();
    listenerThread.join(THREAD_INTERRUPT_WAIT_TIMEOUT_MILLIS);
    if (listenerThread.isAlive()) {
      listenerThread.closeSocket();
      listenerThread.join(THREAD_INTERRUPT_WAIT_TIMEOUT_MILLIS);
    }
    if (listenerThread.isAlive()) {
      throw new RuntimeException("Listener thread did not finish after " + 2 * THREAD_INTERRUPT_WAIT_TIMEOUT_MILLIS + " millis.");
    }
    Throwable possibleException = listenerThread.getPossibleException();
    // The InterruptedException caused by the interrupt above is expected; any other stored failure
    // of the listener is rethrown unchecked.
    if (possibleException != null && !(ExceptionUtil.findExceptionCause(possibleException) instanceof InterruptedException)) {
      ExceptionUtil.throwUnchecked(possibleException);
    }

    super.postShutdownGWSuite();
  }

  @Override
  public void beforeClass(TestBase test) {
    validateTest(test);

    // init must run first because the cactus runner reads _remoteAppURLPrefix.
    init(test);
    startRemoteTestInSeparateThread(test);

    // The listener blocks until handler changes and then dereferences it when a remote connection
    // arrives, so the handler is published before waiting for the remote side.
    synchronized (handlerLock) {
      handler = this;
      handlerLock.notifyAll();
    }

    waitForRemoteSideToBeReady();

    super.beforeClass(test);
  }

  /**
   * Use this method in the local app to customize the overrideURL argument for a soap api call to the remote app.
   *
   * @param apiName name of the soap API
   * @return the overrideURL argument for a soap api call
   */
  public String getOverrideURL(String apiName) {
    return _remoteAppURLPrefix + "/soap/" + apiName;
  }

  protected abstract String[] getTargetEndpoints(TestBase test);

  private void validateTest(TestBase test) {
    List<IAnnotationInfo> annotations = test.getTestInstanceIntrinsicType().getTypeInfo().getAnnotationsOfType(TypeSystem.get(MultiAppTest.class));
    // Zero annotations pass; only duplicates are rejected.
    if (annotations.size() > 1) {
      throw new IllegalStateException("Multiple MultiAppTest annotations are not allowed");
    }
  }

  private void init(TestBase test) {
    String regex = HTTP_REGEX_PREFIX + Version.getAppCode();
    Pattern pattern = Pattern.compile(regex);
    String appServerURL = test.getTestEnvironment().getAppServerURL();
    Matcher matcher = pattern.matcher(appServerURL);
    boolean matches = matcher.matches();
    // Active only when assertions are enabled; if the URL fails to match, the group call on the
    // next line throws IllegalStateException.
    assert matches: "App server URL does not match regex " + regex + " -> " + appServerURL;
    thisAppPort = Integer.parseInt(matcher.group(3));
    thisAppName = Version.getAppCode();
    isCarbon = isCarbonTest(test);

    String remoteProductLowerCase = getRemoteProductLowerCase(test);
    String propertyName = "gw.multiapp.remote.app." + remoteProductLowerCase;
    _remoteAppURLPrefix = System.getProperty(propertyName);
    if (_remoteAppURLPrefix == null) {
      throw new IllegalStateException("Please specify the URL prefix to the remote app," +
          " e.g. -D" + propertyName + "=http://localhost:port/" + remoteProductLowerCase);
    }
    if (_remoteAppURLPrefix.endsWith("/")) {
      _remoteAppURLPrefix = _remoteAppURLPrefix.substring(0, _remoteAppURLPrefix.length() - 1);
    }

    // extract hostname from URL
    regex = HTTP_REGEX_PREFIX + remoteProductLowerCase;
    pattern = Pattern.compile(regex);
    matcher = pattern.matcher(_remoteAppURLPrefix);
    if (!matcher.matches()) {
      throw new IllegalStateException("The URL prefix to the remote app does not match regex " + regex + ":" + _remoteAppURLPrefix);
    }
    _remoteAppHostname = matcher.group(1);

    // Publishes the remote prefix as a system property, so code in this JVM can read it without a
    // handler reference.
    System.setProperty("gw.perfaction.PerfAPIUtl.remoteAppServer", _remoteAppURLPrefix);
  }

  /**
   * @param test the test that gets run in this local app
   * @return whether the test is a carbon test
   */
  protected abstract boolean isCarbonTest(TestBase test);

  /**
   * @param test the test that gets run in this local app
   * @return the lower case name of the remote product under test
   */
  protected abstract String getRemoteProductLowerCase(TestBase test);

  private void startRemoteTestInSeparateThread(TestBase thisTest) {
    _cactusTestThread = new CactusTestThread(thisTest);
    _cactusTestThread.start();
    _launchedCactusTest = true;
  }

  private void waitForRemoteSideToBeReady() {
    // The deadline is fixed once, so early wakeups do not extend the total 30-minute wait.
    long end = System.currentTimeMillis() + REMOTE_STARTUP_SHUTDOWN_TIMEOUT_MILLIS;

    synchronized (_remoteAppTestStartupLock) {
      long timeout = end - System.currentTimeMillis();
      // The loop exits when the listener reports a connection, when the cactus thread stores a
      // failure, or when the deadline passes.
      while (!_remoteAppTestStarted && _cactusTestThread.getPossibleException() == null && timeout > 0) {
        try {
          _remoteAppTestStartupLock.wait(timeout);
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
        timeout = end - System.currentTimeMillis();
      }

      // A stored cactus failure is rethrown in preference to the generic timeout message.
      if (!_remoteAppTestStarted) {
        Throwable possibleCactusException = _cactusTestThread.getPossibleException();
        if (possibleCactusException == null) {
          throw new RuntimeException("MultiApp test has timed out while trying to connect to remote application. Perhaps the remote test does not have the " +
              "@" + getRemoteTestAnnotationString() + "annotation?");
        } else {
          ExceptionUtil.throwUnchecked(possibleCactusException);
        }
      }
    }
  }

  /**
   * @return something like "ManagedConfigurationTest" with @ManagedConfigurationTest.
   */
  protected abstract String getRemoteTestAnnotationString();

  @Override
  public void afterClass(TestBase test) {
    // The order matters. The done message lets the remote test finish, the remote test's
    // terminated message arrives next, and only then can the cactus thread complete and be joined.
    notifyRemoteAppToTerminate();

    waitForRemoteAppToTerminate();

    maybeSetDoneFlagOnListenerThread(test);
    waitForCactusTestToTerminate();
    super.afterClass(test);
  }

  private void notifyRemoteAppToTerminate() {
    assert _remoteAppHostname != null;

    // A done message is sent only while the cactus test is still considered launched and the
    // remote handshake port has arrived in the ready message.
    if (_launchedCactusTest && _remoteAppHandShakePort >= 0) {
      try {
        MultiAppTestUtil.sendMessage(_remoteAppHostname, _remoteAppHandShakePort, MultiAppTestUtil.constructTestClassDoneMessage());
      } catch (IOException e) {
        throw new RuntimeException("IOException when trying to notify remote app that test class is done. " +
            "Perhaps the remote test did not call MultiAppTestUtil.waitForTestClassDoneMessage()?" + e.getMessage(), e);
      }
    }
  }

  /**
   * Wait for remote app to terminate.
   */
  private void waitForRemoteAppToTerminate() {
    synchronized (_remoteAppTestTerminateLock) {
      // Checking isAlive stops this from waiting forever if the listener has died; the one-minute
      // timed wait rechecks it periodically.
      while (!_remoteAppTestTerminated && listenerThread.isAlive()) {
        try {
          _remoteAppTestTerminateLock.wait(THREAD_INTERRUPT_WAIT_TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  /**
   * If this is the last test class, set the done flag on the listener thread.
   * @param test the test
   */
  private void maybeSetDoneFlagOnListenerThread(TestBase test) {
    if (test.isLastInGWSuite()) {
      // Setting done and then changing handler lets the listener's waitForTestClassStarted return,
      // so its loop sees _done and exits.
      listenerThread.setDone();
      synchronized (handlerLock) {
        handler = null;
        handlerLock.notifyAll();
      }
    }
  }

  private void waitForCactusTestToTerminate() {
    if (_launchedCactusTest) {
      try {
        // The join has no timeout, so this blocks until the remote keep-alive test ends.
        _cactusTestThread.join();
        _cactusTestThread = null;
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  protected void doReplaceDependencies() {
    super.doReplaceDependencies();
  }

  @Override
  protected void doRestoreDependencies() {
    super.doRestoreDependencies();
  }

  protected abstract String getTestInstanceIntrinsicTypeName(TestBase test);

  /**
   * Daemon thread that serves the driving side's handshake socket for the whole suite. For each
   * test class it waits for a new handler, then handles a ready connection and a terminated
   * connection in that order. Its loop runs until setDone is called. Any failure is kept for
   * postShutdownGWSuite to inspect.
   */
  private static class ListenerThread extends Thread implements MultiAppTestUtil.RemoteAppReadyMessageReceiver {
    private volatile boolean _done = false;
    private Throwable _possibleException;
    private final ServerSocket _serverSocket;

    public ListenerThread() throws IOException {
      setName("ListenerThread");
      setDaemon(true);
      _serverSocket = new ServerSocket();
      // Binding to null picks an ephemeral port on a wildcard address; that port is published
      // statically for the handshake info.
      _serverSocket.bind(null);
      thisAppHandShakePort = _serverSocket.getLocalPort();
    }

    public void setDone() {
      _done = true;
    }

    public Throwable getPossibleException() {
      return _possibleException;
    }

    @Override
    public void run() {
      try {
        runWithException();
      } catch (Throwable t) {
        _possibleException = t;
      } finally {
        // Done is set in finally, so the thread is marked finished however run ends.
        setDone();
      }
    }

    public void runWithException() throws Exception {
      try {
        // The first wait blocks until beforeClass publishes a handler. Each later wait blocks
        // until the next class's handler arrives, or until the last class clears it.
        waitForTestClassStarted();
        while (!_done) {
          listenForRemotePortInfo();
          listenForRemoteAppTestTerminated();
          waitForTestClassStarted();
        }
      } finally {
        closeSocket();
      }
    }

    private void listenForRemotePortInfo() throws IOException {
      Socket socket = _serverSocket.accept();

      // The started flag is set as soon as a connection is accepted, before its message is read
      // and parsed.
      synchronized (handler._remoteAppTestStartupLock) {
        handler._remoteAppTestStarted = true;
        handler._remoteAppTestStartupLock.notifyAll();
      }

      try {
        String message = MultiAppTestUtil.readInput(socket);
        // Parsing calls back into setRemoteAppHandShakePort with the port contained in the
        // message.
        MultiAppTestUtil.parseRemoteAppReadyMessage(this, message);
      } finally {
        socket.close();
      }
    }

    private void listenForRemoteAppTestTerminated() throws IOException {
      try (Socket socket = _serverSocket.accept()) {
        String message = MultiAppTestUtil.readInput(socket);
        MultiAppTestUtil.verifyRemoteAppTestTerminatedMessage(message);
        synchronized (handler._remoteAppTestTerminateLock) {
          handler._remoteAppTestTerminated = true;
          handler._remoteAppTestTerminateLock.notifyAll();
        }
      }
    }

    private void waitForTestClassStarted() throws InterruptedException {
      // Takes a snapshot of the current handler and waits until the field holds a different
      // reference. With a null snapshot, this returns once beforeClass sets a handler; with a
      // handler snapshot, it returns at the next class or at the last-class reset to null.
      MultiJVMDrivingTestEnvironmentHandlerBase localHandler = MultiJVMDrivingTestEnvironmentHandlerBase.handler;
      synchronized (handlerLock) {
        while (handler == localHandler) {
          handlerLock.wait();
        }
      }
    }

    public void closeSocket() throws IOException {
      _serverSocket.close();
    }

    @Override
    public void setRemoteAppHandShakePort(int port) {
      // Stores the port on the current handler, where notifyRemoteAppToTerminate reads it.
      handler._remoteAppHandShakePort = port;
    }
  }

  /**
   * Inner class, so it reads and writes the enclosing handler's locks and flags directly.
   */
  private class CactusTestThread extends Thread {
    private final Test _testSuite;
    private volatile Throwable _possibleException;

    public CactusTestThread(TestBase thisTest) {
      setName("CactusTestThread");
      setDaemon(true);
      GosuAwareSuiteUtil suiteutil = new GosuAwareSuiteUtil();
      IType defaultTestType = TypeSystem.getByFullName(DEFAULT_REMOTE_APP_TEST);
      // Wraps testKeepAlive of the default remote test type; the runner is created once, on first
      // use, with this handler's remote URL prefix.
      GosuTestDelegate delegate = new GosuTestDelegate("testKeepAlive", defaultTestType, 1) {
        private AbstractTest.ITestRunner _testRunner = null;

        @Override
        protected AbstractTest.ITestRunner getTestRunner() {
          if (_testRunner == null) {
            _testRunner = new TestBase.CactusTestRunner(getTestWaitTimeMillis(), MultiJVMDrivingTestEnvironmentHandlerBase.this._remoteAppURLPrefix);
          }
          return _testRunner;
        }

        @Override
        public String getTestInstanceIntrinsicTypeName() {
          // Reports the test type name chosen by the enclosing handler for the local test.
          return MultiJVMDrivingTestEnvironmentHandlerBase.this.getTestInstanceIntrinsicTypeName(thisTest);
        }
      };

      suiteutil.addTest(delegate);
      _testSuite = suiteutil.getTestSuite();
    }

    public Throwable getPossibleException() {
      return _possibleException;
    }

    @Override
    public void run() {
      try {
        TestResult testResult = new TestResult();
        _testSuite.run(testResult);

        // Errors and failures are inspected. The first error, or else the first failure, is stored
        // under the startup lock, and the notify wakes waitForRemoteSideToBeReady early.
        if (testResult.errorCount() > 0 || testResult.failureCount() > 0) {
          synchronized (_remoteAppTestStartupLock) {
            TestFailure firstProblem = testResult.errorCount() > 0
                ? testResult.errors().nextElement()
                : testResult.failures().nextElement();
            _possibleException = firstProblem.thrownException();
            // With the flag cleared, afterClass neither sends the done message nor joins this
            // thread.
            _launchedCactusTest = false;
            _remoteAppTestStartupLock.notifyAll();
          }
        }
      } catch (Throwable t) {
        // Stores exceptions thrown while running the suite itself; the field is volatile so other
        // threads see the value.
        _possibleException = t;
      }
    }
  }
}
