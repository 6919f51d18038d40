/*
 * Creates three empty files in a suites folder, runs ScanForPerfActions as a child process with
 * the arguments px, the output file and that folder, and reads the output file back. The first
 * four lines must be the example action's three test methods in name order followed by ---, and
 * the rest must be exactly the two .suite names, so notes.txt is left out.
 */
package com.elnovio.commons.performance.gmeter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the ScanForPerfActions main in its own JVM over the test classes, which hold the example perf action, and a
 * suites directory with two .suite files and another file.
 */
public class ScanForPerfActionsTest {
  @Rule
  public TemporaryFolder _dir = new TemporaryFolder();

  @Test
  public void listsThePerfActionTestMethodsThenTheSuiteFiles() throws Exception {
    File suites = _dir.newFolder("suites");
    for (String name : new String[]{"mix.suite", "desktop.suite", "notes.txt"}) {
      assertEquals(true, new File(suites, name).createNewFile());
    }
    File out = new File(_dir.getRoot(), "perfactions.txt");

    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), ScanForPerfActions.class.getName(), "px", out.getPath(), suites.getPath())
        .redirectErrorStream(true).redirectOutput(new File(_dir.getRoot(), "out.txt")).start();
    int exitCode = process.waitFor();
    // The child's combined output becomes the failure message when the exit code is not 0.
    assertEquals(new String(Files.readAllBytes(new File(_dir.getRoot(), "out.txt").toPath())), 0, exitCode);

    List<String> lines = Files.readAllLines(out.toPath());
    String action = "com.elnovio.commons.performance.gmeter.example.DesktopPerfAction.";
    assertEquals(Arrays.asList(action + "testEditNote()", action + "testMissingButton()", action + "testRefreshNote()", "---"),
        lines.subList(0, 4));
    // Compared as sets, so the suite files may be listed in any order.
    assertEquals(new HashSet<String>(Arrays.asList("desktop.suite", "mix.suite")), new HashSet<String>(lines.subList(4, lines.size())));
  }
}
