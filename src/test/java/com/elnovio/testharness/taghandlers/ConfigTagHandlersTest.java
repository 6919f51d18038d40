/*
 * Runs nested TestBase fixtures through JUnitCore and compares what they saw, through the shared
 * SEEN list, with the server state afterwards. The first fixture moves the clock and sets a
 * configuration parameter under @ChangesCurrentTime and @ChangesSystemConfig. The second reads the
 * tablegroups under @CustomTablegroup. A third test calls the per-thread clock mock directly, to
 * check that a refused second init keeps the clock that restore goes back to.
 */
package com.elnovio.testharness.taghandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.Tablegroup;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.testharness.annotations.CustomTablegroup;
import com.elnovio.testharness.mock.MultiInstanceSystemClockMock;
import com.elnovio.testharness.mock.SystemClockMock;

import gw.api.system.PLConfigParameters;
import gw.testharness.ChangesCurrentTime;
import gw.testharness.ChangesCurrentTimeUtil;
import gw.testharness.ChangesSystemConfig;
import gw.testharness.TestBase;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Hand-made TestBase tests with the annotations whose handlers change the server for the test class (its clock, its
 * system configuration): the test method sees the change on the stand-in server, and the original is back after
 * the class.
 */
public class ConfigTagHandlersTest {
  /**
   * The fixtures fill this while they run inside JUnitCore, and the outer tests read it. It is
   * static because JUnit creates the fixture instances itself, and it is cleared before each test
   * so values never carry over.
   */
  static final List<Object> SEEN = new ArrayList<Object>();

  @Before
  public void setUp() throws Exception {
    // Each test gets a fresh results directory through this property before any fixture runs.
    System.setProperty("junit.results.dir", Files.createTempDirectory("results").toString());
    SEEN.clear();
  }

  @Test
  public void changesTheClockAndTheSystemConfigurationForTheClassOnly() {
    SystemConfiguration original = ServerDependencies.getSystemConfiguration();

    Result result = JUnitCore.runClasses(ClockAndConfigFixture.class);

    assertTrue(result.getFailures().toString(), result.wasSuccessful());
    // The clock was set to 1230768000000 and then moved on by 3600000, giving 1230771600000; the
    // parameter then read back "tst".
    assertEquals(Arrays.<Object>asList(1230771600000L, "tst"), SEEN);
    // After the class, the clock mock is gone, the configuration is the same object as before, and
    // the parameter is back to "pl".
    assertFalse(PLDependencies.getSystemClock() instanceof SystemClockMock);
    assertSame(original, ServerDependencies.getSystemConfiguration());
    assertEquals("pl", PLConfigParameters.PublicIDPrefix.getValue());
    try {
      // Outside a @ChangesCurrentTime class, setting the time throws IllegalArgumentException.
      ChangesCurrentTimeUtil.setCurrentTime(new TablegroupFixture("testSeesTheTablegroup"), 0L);
      fail("a test without @ChangesCurrentTime changed the time");
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("does not have the gw.testharness.ChangesCurrentTime annotation."));
    }
  }

  @Test
  public void addsTheTestsTablegroupWhenTheServerStartsItsConfiguration() {
    SystemConfiguration original = ServerDependencies.getSystemConfiguration();

    Result result = JUnitCore.runClasses(TablegroupFixture.class);

    assertTrue(result.getFailures().toString(), result.wasSuccessful());
    // The fixture saw exactly one tablegroup, "claims".
    assertEquals(Arrays.<Object>asList("claims"), SEEN);
    assertSame(original, ServerDependencies.getSystemConfiguration());
  }

  @Test
  public void aFailedSecondInitOfThePerThreadClockLeavesTheClockToRestore() {
    SystemClock before = PLDependencies.getSystemClock();
    // This is the clock in place before the per-thread mock starts; restore must go back to it.
    SystemClockMock original = SystemClockMock.init();
    MultiInstanceSystemClockMock.init();
    try {
      // A second init while the first is active throws, and the check below shows that it left the
      // saved clock unchanged.
      MultiInstanceSystemClockMock.init();
      fail("a second init() did not throw");
    } catch (IllegalStateException expected) {
    }
    MultiInstanceSystemClockMock.restore();
    assertSame(original, PLDependencies.getSystemClock());
    // Puts back the clock from before this test so that later tests see it.
    PLDependencies.setSystemClock(before);
  }

  @ChangesCurrentTime
  @ChangesSystemConfig
  public static class ClockAndConfigFixture extends TestBase {
    public ClockAndConfigFixture(String name) {
      super(name);
    }

    public void testMovesTheClockAndSetsAParameter() {
      ChangesCurrentTimeUtil.setCurrentTime(this, 1230768000000L);
      ChangesCurrentTimeUtil.incCurrentTime(this, 3600000L);
      SEEN.add(PLDependencies.getSystemClock().getDateTime().getTime());
      ServerDependencies.getSystemConfiguration().setParameterValue(PLConfigParameters.PublicIDPrefix, "tst");
      SEEN.add(PLConfigParameters.PublicIDPrefix.getValue());
    }
  }

  @CustomTablegroup
  public static class TablegroupFixture extends TestBase {
    public TablegroupFixture(String name) {
      super(name);
    }

    public void testSeesTheTablegroup() {
      for (Tablegroup tablegroup : ((SystemConfigurationImpl) ServerDependencies.getSystemConfiguration()).getTablegroups()) {
        SEEN.add(tablegroup.getName());
      }
    }
  }
}
