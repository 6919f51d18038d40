/*
 * Remote-side counterpart of the driving handler. The driving app's handshake strings are parsed
 * by static setters into static fields. For each test class it binds an ephemeral server socket
 * and sends the driving app a ready message carrying that port. It then blocks in
 * waitForTestClassDoneMessage until the done message arrives. When dependencies are restored, it
 * sends a terminated message to the driving app's handshake port.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.testharness.ConfigureRemoteApp;
import gw.testharness.TestBase;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class MultiJVMRemoteTestEnvironmentHandlerBase extends PlatformServerTestEnvironmentHandler {
  protected static String drivingAppHostname = null;
  protected static final int CANNOT_TALK_BACK_TO_DRIVING_APP = -1;
  /**
   * The -1 value marks a port not yet received.
   */
  protected static int drivingAppHandShakePort = CANNOT_TALK_BACK_TO_DRIVING_APP;
  protected static int drivingAppPort = CANNOT_TALK_BACK_TO_DRIVING_APP;
  protected static String drivingAppName = null;
  protected static String drivingAppVersion = null;

  private static MultiJVMRemoteTestEnvironmentHandlerBase lastInstance = null;
  private TestBase _test;
  private ServerSocket _serverSocket;

  public static MultiJVMRemoteTestEnvironmentHandlerBase getLastInstance() {
    return lastInstance;
  }

  public static void setDrivingAppHandShakeNameInfo(String multiAppHandShakeNameInfo) {
    // For example, "pc:10.0.1" gives name "pc" and version "10.0.1"; without a second token,
    // drivingAppVersion keeps its previous value.
    String[] tokens = multiAppHandShakeNameInfo.split(":");
    drivingAppName = tokens[0];
    if (tokens.length > 1) {
      drivingAppVersion = tokens[1];
    }
    PLLoggerCategory.TEST.info("drivingAppName = " + drivingAppName);
    PLLoggerCategory.TEST.info("drivingAppVersion = " + drivingAppVersion);
  }

  public static void setDrivingAppHandShakeInfo(String multiAppHandShakeInfo) {
    PLLoggerCategory.TEST.info("MultiAppHandshakeInfo " + multiAppHandShakeInfo);

    // For example, "build1:51234:8080" gives host "build1", handshake port 51234 and app port
    // 8080. A carbon string such as "build1:51234" leaves the app port at -1 because it is reset
    // first.
    String[] tokens = multiAppHandShakeInfo.split(":");
    drivingAppHostname = tokens[0];
    drivingAppPort = CANNOT_TALK_BACK_TO_DRIVING_APP;
    if (tokens.length > 1) {
      drivingAppHandShakePort = Integer.parseInt(tokens[1]);
    }
    if (tokens.length > 2) {
      drivingAppPort = Integer.parseInt(tokens[2]);
    }

    PLLoggerCategory.TEST.info("drivingAppHandShakePort = " + drivingAppHandShakePort);
    PLLoggerCategory.TEST.info("drivingAppPort = " + drivingAppPort);
  }

  @Override
  public void beforeClass(TestBase testBase) {
    super.beforeClass(testBase);

    // Version-specific configuration applies to tests that implement ConfigureRemoteApp directly,
    // and to the same interface reached through a GosuTestDelegate.
    if (drivingAppVersion != null) {
      if (testBase instanceof ConfigureRemoteApp) {
        ((ConfigureRemoteApp)testBase).configureApplicationForDrivingAppVersion(drivingAppName, drivingAppVersion);
      } else if (testBase instanceof GosuTestDelegate) {
        TestBase testDelegateInstance = ((GosuTestDelegate)testBase).getTestBaseDelegateInstance();
        if (testDelegateInstance instanceof ConfigureRemoteApp) {
          ((ConfigureRemoteApp)testDelegateInstance).configureApplicationForDrivingAppVersion(drivingAppName, drivingAppVersion);
        }
      }
    }

    try {
      _test = testBase;
      startListening();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void startListening() throws IOException {
    // The previous socket must have been released by waitForTestClassDoneMessage.
    assert _serverSocket == null;
    lastInstance = this;

    _serverSocket = new ServerSocket();
    _serverSocket.bind(null);
  }

  public TestBase getRemoteTest() {
    return _test;
  }

  private void sendRemoteAppReadyMessage() {
    try {
      // The ready message carries this socket's port, which the driving side uses to send the done
      // message back.
      MultiAppTestUtil.sendMessage(drivingAppHostname, drivingAppHandShakePort, MultiAppTestUtil.constructRemoteAppReadyMessage(_serverSocket.getLocalPort()));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Tells the driving app that this remote app is ready, then blocks until the driving app
   * reports that the test class is done. The listening socket is closed afterwards.
   */
  void waitForTestClassDoneMessage() throws IOException {
    try {
      sendRemoteAppReadyMessage();
      Socket socket = _serverSocket.accept();
      String message = MultiAppTestUtil.readInput(socket);
      MultiAppTestUtil.verifyTestClassDoneMessage(message);
    } finally {
      // Clearing state in finally leaves the next beforeClass with a null socket, even when the
      // handshake fails; the field is nulled before closing.
      lastInstance._test = null;
      lastInstance = null;
      ServerSocket localCopy = _serverSocket;
      _serverSocket = null;
      localCopy.close();
    }
  }

  @Override
  protected void doReplaceDependencies() {
    super.doReplaceDependencies();
  }

  @Override
  protected void doRestoreDependencies() {
    // The terminated message is sent even if restoring dependencies throws, because the driving
    // side's listener waits for it.
    try {
      super.doRestoreDependencies();
    } finally {
      sendRemoteAppTerminatedMessage();
    }
  }

  private void sendRemoteAppTerminatedMessage() {
    try {
      MultiAppTestUtil.sendMessage(drivingAppHostname, drivingAppHandShakePort, MultiAppTestUtil.constructRemoteAppTestTerminatedMessage());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
