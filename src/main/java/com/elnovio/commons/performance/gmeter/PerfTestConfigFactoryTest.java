/*
 * Tests the thread weighting and configuration building in PerfTestConfigFactory. The suite tests
 * save name-and-weight lines into an in-memory cotta file, install that file system in
 * GMeterDependencies and read the suite. They then compare the returned configurations with those
 * the shared job configuration lists. The weighting tests call getWeightsForScripts directly with
 * LoadScript arrays and check totals, the one-thread floor, exact splits, repeatability and the
 * two rejected inputs.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.LoadSuiteFileParser.LoadScript;
import gw.api.system.server.Runlevel;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;
import gw.testharness.perf.AppServerAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.memory.InMemoryFileSystem;

@ServerTest
@RunLevel(Runlevel.NONE)
@ProductUnderTest(ProductType.ALL)
public class PerfTestConfigFactoryTest extends TestBase {

  public PerfTestConfigFactoryTest(String name) {
    super( name );
  }

  public void testConstructPerfTestConfigWithStringAddsSinglePerfTestConfigurationImpl() throws TIoException {
    PerfJobConfigurationImpl pjConfig = createPerfJobConfigImpl();
    // 23 threads and a minimum thread number of 0, all for one script.
    List<PerfTestConfigurationImpl> testConfigurationList = PerfTestConfigFactory.constructPerfTestConfigForIndividualTest("testFileName", pjConfig, 23, 0);

    assertEquals(1, testConfigurationList.size());
    // The job is expected to list the new configuration too, and to keep the single target server
    // set by createPerfJobConfigImpl.
    assertEquals(1, pjConfig.getTestConfigurations().size());
    assertThat(pjConfig.getAllTargetServers()).containsOnly(new AppServerAddress("testServerHostName", 8888));
    assertEquals(testConfigurationList.get(0), pjConfig.getTestConfigurations().get(0));
  }

  public void testConstructPerfTestConfigWithSuiteFileAddsNumberOfPerfTestConfigurationImplsEqualToNumberOfTests() throws TIoException {
    InMemoryFileSystem memFs = new InMemoryFileSystem();
    GMeterDependencies.setFileSystem(memFs);
    TFile suiteFile = new TFile(memFs, TPath.parse("file.suite"));
    suiteFile.create();
    // Three distinct names with weights 2, 4 and 2, so one configuration each.
    suiteFile.save("test1 2\ntest2 4\ntest3 2");

    PerfJobConfigurationImpl pjConfig = createPerfJobConfigImpl();
    // 655 is the user delay, 23 the thread total and 0 the minimum thread number.
    List<PerfTestConfigurationImpl> testConfigurationList = PerfTestConfigFactory.constructPerfTestConfigForLoadTest(suiteFile, pjConfig, 655, 23, 0);

    assertEquals(3, testConfigurationList.size());
    assertEquals(3, pjConfig.getTestConfigurations().size());
    // The job must hold the same configurations in the same order as the returned list.
    assertArrayEquals(testConfigurationList.toArray(new PerfTestConfigurationImpl[3]), pjConfig.getTestConfigurations().toArray(new PerfTestConfigurationImpl[3]));
  }

  public void testConstructPerfTestConfigWithSuiteFileAddsCorrectTests() throws TIoException {
    InMemoryFileSystem memFs = new InMemoryFileSystem();
    GMeterDependencies.setFileSystem(memFs);
    TFile suiteFile = new TFile(memFs, TPath.parse("file.suite"));
    suiteFile.create();
    suiteFile.save("test1 2\ntest2 4\ntest3 2");

    List<String> tests = new ArrayList<String>();
    tests.add("test1");
    tests.add("test2");
    tests.add("test3");

    PerfJobConfigurationImpl pjConfig = createPerfJobConfigImpl();
    List<PerfTestConfigurationImpl> testConfigurationList = PerfTestConfigFactory.constructPerfTestConfigForLoadTest(suiteFile, pjConfig, 655, 23, 0);

    for (PerfTestConfigurationImpl pt : testConfigurationList) {
      String filename = pt.getScriptFilename();
      assertTrue(tests.contains(filename));
      // Removing each found name makes a missing script fail the final size check and a repeated
      // one fail the contains check.
      tests.remove(filename);
    }
    assertEquals(0, tests.size());
  }

  /**
   * Jobs built without test name, host, full app name or result dir compare and hash by the fields
   * they have.
   */
  public void testJobsWithoutNamesCompareAndHash() {
    PerfJobConfigurationImpl job = new PerfJobConfigurationImpl().withShortAppName("xx");
    assertEquals(job, new PerfJobConfigurationImpl().withShortAppName("xx"));
    assertEquals(job.hashCode(), new PerfJobConfigurationImpl().withShortAppName("xx").hashCode());
    // The full job sets many more fields, so it must differ from one with only a short name.
    assertFalse(job.equals(createPerfJobConfigImpl()));
  }

  /**
   * Shared job for the suite and single-script cases. Its target server matches the host and port,
   * which the single-script case checks.
   */
  private PerfJobConfigurationImpl createPerfJobConfigImpl() {
    // CheckStyle:OFF
    return new PerfJobConfigurationImpl()
            .withShortAppName("xx")
            .withFullAppName("XCenter")
            .withTestName("testName")
            .withServerProtocol("http")
            .withServerHostName("testServerHostName")
            .withServerHostPort(8888)
            .withTargetWebApp("testTargetApp")
            .withAllTargetServers(AppServerAddress.parse("testServerHostName:8888"))
            .withResultDir("resultDir")
            .withTempResultDir("tmpResultDir")
            .withTestLoopCount(15)
            .withTestDurationSeconds(-1)
            .withRampUp(1000)
            .withDBSize(1000)
            .withDBSupportedUsers(0)
            .withNumLoadHosts(10)
            .withLoadJob(false)
            .withSaveOutput(false);
    // CheckStyle:ON
  }

  public void testGetWeightsForScriptDealsWithRoundingIssues() {
    LoadScript[] scripts = new LoadScript[2];
    scripts[0] = new LoadScript("test1", 1);
    scripts[1] = new LoadScript("test2", 2);

    // Targets of 1/3 and 2/3 of 4 threads are not whole. The round robin ends at 2 and 2, and only
    // the total is checked.
    Map scriptsToweights = PerfTestConfigFactory.getWeightsForScripts(4, scripts);
    int numThreads = 0;
    for (Iterator iterator = scriptsToweights.values().iterator(); iterator.hasNext();) {
      Integer integer = (Integer) iterator.next();
      numThreads += integer;
    }
    assertEquals(4, numThreads);
  }

  public void testGetWeightsForScriptDoesNotChangeNumbersIfTheyAddUpToNumberOfThreads() {
    LoadScript[] scripts = new LoadScript[3];
    scripts[0] = new LoadScript("test1", 1);
    scripts[1] = new LoadScript("test2", 2);
    scripts[2] = new LoadScript("test3", 2);

    // Weights sum to the thread count of 5, so the targets 0.2, 0.4 and 0.4 are whole. After one
    // thread each, test1 at 1/5 is not below 0.2 and is skipped, while test2 and test3 take the
    // last two, giving 1, 2, 2.
    Map scriptsToweights = PerfTestConfigFactory.getWeightsForScripts(5, scripts);

    String[] scriptNames = new String[]{"test1", "test2", "test3"};
    int[] values = new int[]{1, 2, 2};
    for (int i = 0; i < scriptNames.length; i++) {
      Integer weight = (Integer) scriptsToweights.get(scriptNames[i]);
      assertNotNull(weight);
      assertEquals(values[i], weight.intValue());
      scriptsToweights.remove(scriptNames[i]);
    }
    assertEquals(0, scriptsToweights.size());
  }

  public void testGetWeightsForScriptGetsSameWeightingEachTime() {
    LoadScript[] scripts = new LoadScript[3];
    scripts[0] = new LoadScript("test1", 1);
    scripts[1] = new LoadScript("test2", 2);
    scripts[2] = new LoadScript("test3", 2);

    // Over 11 threads the split is 3, 4, 4. After three rounds test1 at 3/11 is above 0.2, and
    // test2 and test3 take the last two threads.
    Map scriptsToweights = PerfTestConfigFactory.getWeightsForScripts(11, scripts);

    String[] scriptNames = new String[]{"test1", "test2", "test3"};
    // Placeholders only: the first call's weights overwrite them, and every later call must match.
    int[] values = new int[]{1, 2, 2};
    for (int i = 0; i < scriptNames.length; i++) {
      Integer weight = (Integer) scriptsToweights.get(scriptNames[i]);
      assertNotNull(weight);
      values[i] = weight;
    }

    // Get weighting 10 times
    for (int i = 0; i < 10; i++) {
      scriptsToweights = PerfTestConfigFactory.getWeightsForScripts(11, scripts);
      for (int j = 0; j < scriptNames.length; j++) {
        Integer weight = (Integer) scriptsToweights.get(scriptNames[j]);
        assertNotNull(weight);
        assertEquals(values[j], weight.intValue());
      }
    }
  }

  public void testGetWeightsForScriptHandlesWeightsWhenTheyAddToGreaterThanNumberOfThreads() {
    LoadScript[] scripts = new LoadScript[3];
    scripts[0] = new LoadScript("test1", 1);
    scripts[1] = new LoadScript("test2", 2);
    scripts[2] = new LoadScript("test3", 2);

    // Weights sum to 5 but there are only 4 threads. After one thread each, test1 at 1/4 is above
    // 0.2 and test2 takes the last, giving 1, 2, 1.
    Map scriptsToweights = PerfTestConfigFactory.getWeightsForScripts(4, scripts);
    int numThreads = 0;
    for (Iterator iterator = scriptsToweights.values().iterator(); iterator.hasNext();) {
      Integer integer = (Integer) iterator.next();
      numThreads += integer;
    }
    assertEquals(4, numThreads);
    assertEquals(3, scriptsToweights.size());
  }

  public void testGetWeightsForScriptSetsLowerBoundAtOnePerTest() {
    LoadScript[] scripts = new LoadScript[3];
    scripts[0] = new LoadScript("test1", 1);
    scripts[1] = new LoadScript("test2", 2);
    scripts[2] = new LoadScript("test3", 2);

    // In the same 4-thread split, test3 stays at 1 only because of the first-visit floor; the
    // total is reached before its ratio is tested.
    Map scriptsToweights = PerfTestConfigFactory.getWeightsForScripts(4, scripts);
    int numThreads = 0;
    for (Iterator iterator = scriptsToweights.values().iterator(); iterator.hasNext();) {
      Integer integer = (Integer) iterator.next();
      numThreads += integer;
      assertTrue(integer > 0);
    }
    assertEquals(4, numThreads);
    assertEquals(3, scriptsToweights.size());
  }

  public void testGetWeightsForScriptThrowsExceptionIfThereAreMoreTestsThanThreads() {
    LoadScript[] scripts = new LoadScript[3];
    scripts[0] = new LoadScript("test1", 1);
    scripts[1] = new LoadScript("test2", 2);
    scripts[2] = new LoadScript("test3", 2);

    try {
      // Three entries but two threads. Each entry needs one thread, so the count check throws.
      PerfTestConfigFactory.getWeightsForScripts(2, scripts);
      fail();
    } catch (IllegalArgumentException e) {
      // Exception expected
    }

  }

  public void testGetWeightsForScriptThrowsExceptionIfWeightIsZero() {
    LoadScript[] scripts = new LoadScript[3];
    scripts[0] = new LoadScript("test1", 1);
    scripts[1] = new LoadScript("test2", 0);
    scripts[2] = new LoadScript("test3", 2);

    try {
      // There are enough threads, so the throw comes from test2's zero weight.
      PerfTestConfigFactory.getWeightsForScripts(9, scripts);
      fail();
    } catch (IllegalArgumentException e) {
      // Exception expected
    }

  }

  public void testGetWeightsForScriptsAddsUpToNumberOfThreads() {
    LoadScript[] scripts = new LoadScript[1];
    scripts[0] = new LoadScript("test1", 40);

    // A single script targets a ratio of 1, so every thread goes to it whatever its weight.
    Map scriptsToweights = PerfTestConfigFactory.getWeightsForScripts(100, scripts);
    int numThreads = 0;
    for (Iterator iterator = scriptsToweights.values().iterator(); iterator.hasNext();) {
      Integer integer = (Integer) iterator.next();
      numThreads += integer;
    }
    assertEquals(100, numThreads);
  }

  /**
   * A script listed on two lines gets the sum of its weights, 2 of 3, and all its threads once:
   * 7 and 3 of 10 threads. The split runs in its own thread so that a split that never ends fails.
   */
  public void testConstructPerfTestConfigWithSuiteFileGivesARepeatedScriptItsThreadsOnce() throws Exception {
    InMemoryFileSystem memFs = new InMemoryFileSystem();
    GMeterDependencies.setFileSystem(memFs);
    TFile suiteFile = new TFile(memFs, TPath.parse("file.suite"));
    suiteFile.create();
    // test1 appears twice with weight 1, so its target is 2/3 and test2's is 1/3.
    suiteFile.save("test1 1\ntest2 1\ntest1 1");

    PerfJobConfigurationImpl pjConfig = createPerfJobConfigImpl();
    // An array lets the lambda hand back its result. It is a raw List because Java cannot create
    // an array of a generic type.
    List[] configs = new List[1];
    Thread split = new Thread(() -> {
      try {
        configs[0] = PerfTestConfigFactory.constructPerfTestConfigForLoadTest(suiteFile, pjConfig, 655, 10, 0);
      } catch (TIoException e) {
        throw new RuntimeException(e);
      }
    });
    // Daemon, so a split that never ends cannot keep the JVM alive after the test moves on.
    split.setDaemon(true);
    split.start();
    // Waits at most 10 seconds. If the split is still running, configs[0] stays null and the next
    // assertion fails.
    split.join(10000);
    assertNotNull("the thread split must end", configs[0]);
    // Two configurations, because the second test1 line finds its share already removed.
    assertEquals(2, configs[0].size());
    // The round robin over test1, test2, test1 hands test1 seven threads and test2 three. The
    // results follow the order of each name's first line.
    assertEquals(7, ((PerfTestConfigurationImpl) configs[0].get(0)).getThreadCount());
    assertEquals(3, ((PerfTestConfigurationImpl) configs[0].get(1)).getThreadCount());
  }
}
