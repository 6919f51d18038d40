package com.elnovio.testharness.tools.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gdata.util.AuthenticationException;

import java.net.ConnectException;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The tool logs in to the spreadsheet service before it reads the spreadsheets; the service is on the internet,
 * which this machine can't reach, so the HTTPS proxy setting points the client at a closed local port and the run
 * ends in the client's login error.
 */
public class GoogleSpreadsheetToolTest {
  @Test
  public void mainLogsInToTheSpreadsheetService() throws Exception {
    // Binding port 0 takes a free port. Closing the socket leaves a port with no listener, so the
    // proxy connection is refused instead of timing out.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(closedPort));
    try {
      GoogleSpreadsheetTool.main(new String[0]);
      fail("logged in without the service");
    } catch (AuthenticationException e) {
      assertEquals("Error connecting with login URI", e.getMessage());
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ConnectException);
    } finally {
      // System properties are shared by the whole JVM. Clearing them keeps later tests from going
      // through the dead proxy.
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
  }
}
