/*
 * Starts Main in a child JVM that uses this test's class path, once for each feature, and checks
 * its exit status and its console output. The passing feature must exit 0 with all scenarios and
 * steps passed. The failing feature must exit 1 and print the failed scenario and the assertion
 * message.
 */
package gw.cucumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * gw.cucumber.Main runs features against the Java step definitions of gw.cucumber.steps in its own JVM and
 * exits with Cucumber's status.
 */
public class MainTest {
  @Test
  public void passingFeatureExitsZeroAndFailingStepExitsOne() throws Exception {
    String out = run(0, "classpath:gw/cucumber/basket.feature");
    assertTrue(out, out.contains("2 Scenarios (2 passed)") && out.contains("7 Steps (7 passed)"));

    out = run(1, "classpath:gw/cucumber/basket_failing.feature");
    assertTrue(out, out.contains("1 Scenarios (1 failed)") && out.contains("expected:<201> but was:<200>"));
  }

  private static String run(int exitCode, String feature) throws Exception {
    Process process = new ProcessBuilder(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), Main.class.getName(), "-g", "gw.cucumber.steps", "-m", feature))
        .redirectErrorStream(true).start();
    // Reads all output before waitFor so the child cannot block on a full pipe; stderr is merged
    // in, so failure messages show up here.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, exitCode, process.waitFor());
    return out;
  }
}
