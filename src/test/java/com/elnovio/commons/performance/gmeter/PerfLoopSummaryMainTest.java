package com.elnovio.commons.performance.gmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the PerfLoopSummary main in its own JVM, in a working directory holding the .gtl file at the relative
 * path the class names, and reads the HTML loop summary it writes beside it.
 */
public class PerfLoopSummaryMainTest {
  @Rule
  public TemporaryFolder _dir = new TemporaryFolder();

  @Test
  public void mainWritesLoopSummaryOfTheGtlFile() throws Exception {
    // On Unix-like systems "c:" is an ordinary directory name. The relative path the class names
    // therefore resolves under the working directory set below.
    File tmp = new File(_dir.getRoot(), "c:/tmp");
    assertTrue(tmp.mkdirs());
    String gtl = "ROUNDTRIP,1700000000000,NewClaim-Producer.1.1,0,420,1000,Harmoni,Login\n"
        + "ROUNDTRIP,1700000001500,NewClaim-Producer.1.1,0,830,2000,Harmoni,ClaimSearch,Search\n"
        + "ROUNDTRIP,1700000004000,NewClaim-Producer.1.1,0,640,0,Harmoni,ClaimDetail,Search\n"
        + "ROUNDTRIP,1700000005000,NewClaim-Producer.1.1,1,400,1000,Harmoni,Login\n"
        + "ROUNDTRIP,1700000000200,NewClaim-Producer.1.2,0,380,1000,Harmoni,Login\n"
        + "ROUNDTRIP,1700000002000,NewClaim.1.3,0,330,0,Harmoni,Save\n"
        + "LV,NewClaim-Producer.1.1,ClaimSearch,25,Harmoni,ClaimsLV\n"
        + "LV,NewClaim-Producer.1.2,ClaimSearch,0,Harmoni,ClaimsLV\n";
    Files.write(new File(tmp, "dapp30_8180_loadtest_producer_old.suite.gtl").toPath(), gtl.getBytes(StandardCharsets.UTF_8));

    // The working directory is the temp root, which is where "c:/tmp" is resolved.
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), PerfLoopSummary.class.getName())
        .directory(_dir.getRoot()).redirectErrorStream(true).redirectOutput(new File(_dir.getRoot(), "out.txt")).start();
    assertEquals(0, process.waitFor());

    // Tags become '|' and runs of '|' collapse, so table cells compare as "|a|b|".
    String html = new String(Files.readAllBytes(new File(tmp, "dapp30_8180_loadtest_producer_old.loop.html").toPath()),
        StandardCharsets.UTF_8).replaceAll("<[^>]*>", "|").replaceAll("\\|+", "|");
    assertTrue(html, html.contains("Perf Report from: c:/tmp/dapp30_8180_loadtest_producer_old.suite.gtl"));
    // 6 requests from 3 threads in 4 loops over 5 seconds, 3000 ms of request time: a mean of 0.5 s
    assertTrue(html, html.contains("|5 secs|3|0.5|"));
    // the Search branch ran in 1 of the 3 loops and made 2 of the 5 requests of NewClaim-Producer, one per page
    assertTrue(html, html.contains("|Search|1|2|33.3|40.0|2.0|"));
    // ClaimDetail made 1 of the 6 requests (16.7%) and took 640 ms, shown as 0.64 s.
    assertTrue(html, html.contains("|ClaimDetail|1|16.7|0.64|"));
    // the table of the script NewClaim lists only its own branch Save, not those of NewClaim-Producer
    assertTrue(html, html.matches("(?s).*\\|NewClaim\\|[|\\s]*Branch\\|[^\n]*[|\\s]*Save\\|1\\|1\\|100.0\\|100.0\\|[^\n]*[|\\s]*Back to User Summary\\|.*"));
    // ClaimSearch list view: 2 visits, mean 12.5 rows, one visit with no rows
    assertTrue(html, html.contains("|ClaimsLV|2|12.5|1|"));
  }
}
