package com.elnovio.testharness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.util.SystemClockImpl;

import gw.api.system.server.Runlevel;
import gw.pl.exception.GWLifecycleException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * A test class on AbstractMessagingTest (an AbstractServerTest) runs under JUnit: the class setup installs the
 * production services, starts the server to NODAEMONS on the configured database and authenticates as the system
 * user; the messaging engine starts, flushes and stops, and flushing a stopped engine fails; the teardown brings the
 * server down again.
 */
public class AbstractMessagingTestTest {
  @Test
  public void startsTheServerAndTheMessagingEngine() {
    // The failures go into the message so a broken setup shows its cause.
    Result result = JUnitCore.runClasses(MessagingFixture.class);

    assertEquals(result.getFailures().toString(), 0, result.getFailureCount());
    assertEquals(1, result.getRunCount());
    // After the class teardown the server is back at ELNOVIO_STARTUP.
    assertEquals(Runlevel.ELNOVIO_STARTUP, InitTab.getInstance().getRunLevel());
    // a type system reset at the startup runlevel stops the clock and starts it again
    PlatformServerTestEnvironmentHandler.resetTypeSystem();
    assertTrue(((SystemClockImpl) PLDependencies.getSystemClock()).isStarted());
  }

  public static class MessagingFixture extends AbstractMessagingTest {
    public MessagingFixture(String name) {
      super(name);
    }

    @Override
    protected ServerTestDependenciesInitializer getServerTestDependenciesInitializer() {
      // An initializer with no steps: the fixture sets up no dependencies of its own and removes
      // none at teardown.
      return new ServerTestDependenciesInitializer() {
        public void setupDependencies() {
        }

        public void teardownDependencies() {
        }
      };
    }

    public void testMessagingEngine() throws Exception {
      // Inside a test the server stands at NODAEMONS.
      assertEquals(Runlevel.NODAEMONS, InitTab.getInstance().getRunLevel());
      assertEquals(getSystemUserId(), getCurrentUserID());
      startQPlexor();
      assertTrue(MessagingTestUtil.isQPlexorStarted());
      flushQPlexor();
      stopQPlexor();
      // fail() throws an AssertionFailedError, not a GWLifecycleException, so the catch below
      // cannot swallow it. A flush after stop must throw with this exact message.
      try {
        flushQPlexor();
        fail("flushed a stopped messaging engine");
      } catch (GWLifecycleException expected) {
        assertEquals("The messaging engine is not running", expected.getMessage());
      }
    }
  }
}
