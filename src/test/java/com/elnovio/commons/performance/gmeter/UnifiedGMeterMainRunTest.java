/*
 * Each test copies stubs/webapp into a war folder, starts UnifiedGMeterMain as a child process on
 * a free port with a fixed set of options plus its own, and inspects what the run leaves on disk.
 * The load test weights a two-line suite so that three users split two to EditNote and one to
 * RefreshNote, then checks which thread names sent round trips and branch contexts, and checks the
 * timestamp file. The individual test runs the failing action and reads its failure page.
 */
package com.elnovio.commons.performance.gmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs UnifiedGMeterMain in its own JVM, as the README does: the run's test environment serves the stand-in web
 * application, and the example perf action's threads drive it over HTTP.
 */
public class UnifiedGMeterMainRunTest {
  private static final String ACTION = "com.elnovio.commons.performance.gmeter.example.DesktopPerfAction.";

  @Rule
  public TemporaryFolder _dir = new TemporaryFolder();

  @Test
  public void loadRunOfAWeightedSuiteWritesGtlOfEachThreadAndTheTimestamps() throws Exception {
    File suites = _dir.newFolder("suites");
    // Each suite line names a test method and its weight, with a # comment line between them; with
    // 3 users and weights 2 and 1, EditNote gets threads 1.1 and 1.2 and RefreshNote gets 2.1, as
    // checked below.
    Files.write(new File(suites, "desktop.suite").toPath(),
        (ACTION + "testEditNote() 2\n# one user refreshes for two that edit\n" + ACTION + "testRefreshNote() 1\n").getBytes(StandardCharsets.UTF_8));
    File resultDir = new File(_dir.getRoot(), "res/1");
    int port = freePort();

    // An exit code of 0 is required; -length 3 is what the last assertion checks, with ramp-down
    // starting at least 3000 ms after the main test starts.
    assertEquals(0, run(port, resultDir, "-loadJob", "-suiteDirectory", suites.getPath(), "-scriptName", "desktop.suite",
        "-numUsers", "3", "-length", "3", "-rampup", "100"));
    // the run serves the -productWarDir it is given
    assertTrue(new String(Files.readAllBytes(new File(_dir.getRoot(), "out-" + port + ".txt").toPath()), StandardCharsets.UTF_8)
        .contains("{/px,file://" + new File(_dir.getRoot(), "war").getPath() + "/,AVAILABLE}"));

    // The GTL file name is built from the host, the port and the suite name.
    List<String> gtl = Files.readAllLines(new File(resultDir, "localhost_" + port + "_desktop.suite.gtl").toPath());
    Set<String> roundTripThreads = new TreeSet<String>();
    Set<String> contexts = new TreeSet<String>();
    for (String line : gtl) {
      // Field 2 is the thread name for both line kinds; field 9 of a CONTEXT line is the branch
      // name, such as EditNote#.
      String[] parts = line.split(",");
      if (parts[0].equals("ROUNDTRIP")) {
        roundTripThreads.add(parts[2]);
      } else if (parts[0].equals("CONTEXT")) {
        contexts.add(parts[2] + " " + parts[9]);
      }
    }
    assertEquals(new TreeSet<String>(Arrays.asList("DesktopPerfAction.EditNote.1.1", "DesktopPerfAction.EditNote.1.2",
        "DesktopPerfAction.RefreshNote.2.1")), roundTripThreads);
    assertTrue(contexts.toString(), contexts.contains("DesktopPerfAction.EditNote.1.1 EditNote#")
        && contexts.contains("DesktopPerfAction.RefreshNote.2.1 RefreshNote#"));

    // the timestamps go beside the numbered result directory
    JSONObject timestamps = new JSONObject(new String(Files.readAllBytes(
        new File(resultDir.getParentFile(), "gmeter-timestamps-localhost-" + port + ".json").toPath()), StandardCharsets.UTF_8));
    // The phases must come in order: ramp-up starts no later than the main test, and the main test
    // runs at least 3000 ms before ramp-down.
    assertTrue(timestamps.toString(), timestamps.getLong("rampup-start-millis") <= timestamps.getLong("main-test-start-millis")
        && timestamps.getLong("main-test-start-millis") + 3000 <= timestamps.getLong("rampdown-start-millis"));
  }

  @Test
  public void individualRunWithAFailingStepWritesItsFailurePage() throws Exception {
    File resultDir = _dir.newFolder("res");

    // The failing step makes the process exit with 1.
    assertEquals(1, run(freePort(), resultDir, "-scriptName", ACTION + "testMissingButton", "-iteration", "-length", "2",
        "-numUsers", "1", "-rampup", "0"));

    // The failure page sits under FAILURES in the result directory and is named from the full
    // method name.
    String page = new String(Files.readAllBytes(new File(resultDir, "FAILURES/fail." + ACTION + "testMissingButton.html").toPath()),
        StandardCharsets.UTF_8);
    // the page where the step failed, not the Login page the action goes back to afterwards
    assertTrue(page, page.contains("gw-root-form") && page.contains("data-gw-location-name=\"Desktop\""));
  }

  private int run(int port, File resultDir, String... options) throws Exception {
    // Copied fresh on each run so that the served -productWarDir sits inside the temporary folder.
    FileUtils.copyDirectory(new File("stubs/webapp"), new File(_dir.getRoot(), "war"));
    // The gw.px.url property carries the same port and /px path that the run serves, as the line
    // checked in the out file shows.
    List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dgw.px.url=http://localhost:" + port + "/px", "-cp", System.getProperty("java.class.path"), UnifiedGMeterMain.class.getName(),
        "-shortProduct", "px", "-fullProduct", "ElnovioPlatform", "-hostName", "localhost", "-port", String.valueOf(port),
        "-dbSize", "10", "-loadHostNum", "0", "-numLoadHosts", "1", "-userDelay", "50", "-resultDir", resultDir.getPath(),
        "-productWarDir", new File(_dir.getRoot(), "war").getPath()));
    command.addAll(Arrays.asList(options));
    // Returns the child's exit code; its output goes to a file named after the port, so two runs
    // on different ports do not overwrite each other.
    return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(_dir.getRoot(), "out-" + port + ".txt"))
        .start().waitFor();
  }

  /**
   * Binding port 0 makes the OS pick a free port; the socket is closed before returning so the
   * child can bind that port.
   */
  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
