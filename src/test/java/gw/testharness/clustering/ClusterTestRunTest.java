package gw.testharness.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gw.testharness.clustering.example.TwoServersExample;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * A ClusterTest run under JUnit starts its servers as JVMs of their own on the H2 database of the class's cluster
 * environment, pings each through its NodeControllerServlet, drives them through it, and stops them after the class.
 */
public class ClusterTestRunTest {

  @Test
  public void startsDrivesAndStopsTwoServers() throws Exception {
    System.setProperty("dev.home", System.getProperty("user.dir"));
    // The property is read when the servers are started, so it must be set before the run.
    System.setProperty("gw.test.cluster.server.max.memory", "256");

    Result result = JUnitCore.runClasses(TwoServersExample.class);

    // The failures' text is the message, so a failing run shows why it failed.
    assertEquals(result.getFailures().toString(), 0, result.getFailureCount());
    assertEquals(1, result.getRunCount());
    // The server JVMs end after the class. This polls up to 100 times at 100 ms, about 10 seconds,
    // for them to exit.
    for (int i = 0; i < 100 && !TwoServersExample.serverJvms().isEmpty(); i++) {
      Thread.sleep(100);
    }
    assertTrue("the servers are stopped", TwoServersExample.serverJvms().isEmpty());
  }
}
