package gw.testharness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elnovio.commons.jetty.GWServerJettyServerMain;

import gw.testharness.example.RemoteExample;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import junit.framework.TestResult;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * With gw.remote.test a TestBase class runs inside a server started in its own JVM: through the Cactus redirector one
 * test at a time, and through QuickRemoteWrapperSuite, which first asks the redirector for the class's test names.
 * A failed assertion in the server fails the test here with its message.
 */
public class RemoteTestRunTest {

  @Test
  public void runsTheTestsInsideTheServer() throws Exception {
    // Port 0 lets the system pick a free port. The socket closes at once so the server JVM can
    // bind that port.
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // The server runs on this JVM's java and class path. Error output is merged into standard
    // output so one reader sees every line and neither pipe fills up unread.
    Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dgw.port=" + port,
            "-cp", System.getProperty("java.class.path"), GWServerJettyServerMain.class.getName())
            .redirectErrorStream(true).start();
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
      String line;
      // The server's output is echoed until its ready line. A null line means the stream ended
      // before that, which means the server exited.
      while ((line = out.readLine()) != null && !line.endsWith("ready *****")) {
        System.out.println(line);
      }
      assertNotNull("the server ended before it was ready", line);
      System.setProperty("gw.remote.test", "http://localhost:" + port + "/px");
      // Inside the server gw.port holds the port, so RemoteExample.testFails fails with this
      // message. For example, port 51234 gives "expected:<[none]> but was:<[51234]>".
      String expected = "the server's port expected:<[none]> but was:<[" + port + "]>";

      Result result = JUnitCore.runClasses(RemoteExample.class);
      // Both tests ran, and only testFails failed, so testInsideTheServer passed inside the
      // server.
      assertEquals(2, result.getRunCount());
      assertEquals(1, result.getFailureCount());
      assertEquals("testFails", result.getFailures().get(0).getDescription().getMethodName());
      assertEquals(expected, result.getFailures().get(0).getMessage());

      TestResult quick = new TestResult();
      new QuickRemoteWrapperSuite(RemoteExample.class.getName(), null).run(quick);
      assertEquals(2, quick.runCount());
      assertEquals(expected, quick.failures().nextElement().thrownException().getMessage());
    } finally {
      System.clearProperty("gw.remote.test");
      server.destroy();
      server.waitFor();
    }
  }
}
