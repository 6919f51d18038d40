/*
 * Drives PerfTiming from a separate thread that registers a PerfEventListenerImpl writing to a
 * StringWriter, then checks each GTL line produced and feeds the same text to
 * PerfEventReportFileParser. The checks show what gets written: the round trip before
 * loopingStarted is absent, the write flag renames the page, an attribute with a comma is
 * rejected, a newline in a failure message becomes a tab, and the failure page lands under
 * FAILURES in the result directory.
 */
package com.elnovio.commons.performance.gmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The events of a perf action thread go through PerfTiming to the GTL writer PerfEventListenerImpl; the report's
 * parser reads the lines back into its summary.
 */
public class PerfTimingGtlTest {
  @Rule
  public TemporaryFolder _dir = new TemporaryFolder();

  @Test
  public void eventsAreWrittenAsGtlThatTheReportParserSummarizes() throws Throwable {
    StringWriter gtl = new StringWriter();
    String resultDir = _dir.getRoot().getPath();
    // the listeners of PerfTiming are per thread
    AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
    // Anything thrown here, including fail() from the comma check, is stored rather than lost with
    // the thread, and the main thread rethrows it after join.
    Thread thread = new Thread(() -> {
      try {
        PerfTiming.addEventListener(new PerfEventListenerImpl(resultDir, "Desktop.EditNote", 1, 2, gtl));
        // Sent before loopingStarted: none of the five expected lines is a Login round trip, so
        // this one is not written.
        PerfTiming.roundTrip(0, 500, 0, "testEditNote", "Login", Collections.<String>emptyList());
        PerfTiming.loopingStarted();
        PerfTiming.roundTrip(1, 200, 1000, "testEditNote", "Desktop", Arrays.asList("EditNote"));
        // The trailing true marks a write; the second line shows it as the page name
        // Desktop-with-write.
        PerfTiming.roundTrip(1, 400, 0, "testEditNote", "Desktop", Arrays.asList("EditNote"), true);
        PerfTiming.context(1, 2, 600, 1000, "Desktop.testEditNote", "BranchTime", "EditNote#");
        PerfTiming.setLVCount("Desktop", "testEditNote", "NotesLV", 7);
        try {
          // A comma would shift the GTL columns, so attr must reject this value with
          // IllegalArgumentException.
          PerfTiming.attr(1, "note", "a,b");
          fail("a comma would break the line");
        } catch (IllegalArgumentException expected) {
        }
        // The newline in the message comes back as a tab in the FAILURE line, and the page bytes
        // go to a file whose path ends the line.
        PerfTiming.fail("Desktop", "testEditNote", "Update\nfailed", ByteBuffer.wrap("<html>page</html>".getBytes(StandardCharsets.UTF_8)));
      } catch (Throwable t) {
        failure.set(t);
      }
    });
    thread.start();
    thread.join();
    if (failure.get() != null) {
      throw failure.get();
    }

    String[] lines = gtl.toString().split("\n");
    assertEquals(5, lines.length);
    // Each line carries a timestamp, the thread name built from Desktop.EditNote and the two
    // numbers given to the listener, and the test name with a :-1 suffix.
    assertTrue(lines[0], lines[0].matches("ROUNDTRIP,\\d+,Desktop\\.EditNote\\.1\\.2,1,200,1000,testEditNote:-1,Desktop,EditNote"));
    assertTrue(lines[1], lines[1].matches("ROUNDTRIP,\\d+,Desktop\\.EditNote\\.1\\.2,1,400,0,testEditNote:-1,Desktop-with-write,EditNote"));
    assertTrue(lines[2], lines[2].matches("CONTEXT,\\d+,Desktop\\.EditNote\\.1\\.2,1,2,600,1000,Desktop\\.testEditNote:-1,BranchTime,EditNote#"));
    assertEquals("LV,Desktop.EditNote.1.2,Desktop,7,testEditNote:-1,NotesLV", lines[3]);
    // The failure file path is the last field, so it is taken after the last comma.
    String failureFile = lines[4].substring(lines[4].lastIndexOf(',') + 1);
    assertTrue(lines[4], lines[4].matches("FAILURE,\\d+,Desktop\\.EditNote\\.1\\.2,Desktop,testEditNote:-1,Update\tfailed,.*"));
    assertEquals(new File(resultDir, "FAILURES").getPath(), new File(failureFile).getParent());
    // The file holds the page followed by one newline.
    assertEquals("<html>page</html>\n", new String(Files.readAllBytes(new File(failureFile).toPath()), StandardCharsets.UTF_8));

    // Two round trips on two page names give 2 requests and two page summaries; the only LV count,
    // 7, is also the mean.
    ResultSummary summary = new PerfEventReportFileParser("run").parseReader(new BufferedReader(new StringReader(gtl.toString())));
    assertEquals(2, summary.getRequests());
    assertEquals(2, summary.getPageSummaries().length);
    // the failure counts against the page of the failure, which had a round trip
    assertEquals(1, summary.getBad());
    assertEquals(7, summary.getLVMean("NotesLV").intValue());
  }
}
