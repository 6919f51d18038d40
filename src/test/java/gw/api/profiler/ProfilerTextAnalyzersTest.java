/*
 * Reads the hand-made stacks and checks the text reports of two analyzers written to one writer.
 * It also checks the top query frames counted as a percentage, and that a percentage above 100 is
 * refused.
 */
package gw.api.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gw.lang.parser.EvaluationException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.Test;

/**
 * The text analysers write their reports over the hand-made stacks (src/test/resources/gw/api/profiler/stacks), the
 * stacks they spawned included; the count of top items is a number or a percentage.
 */
public class ProfilerTextAnalyzersTest {

  @Test
  public void writesTopFramesAndGroupedQueriesReports() throws Exception {
    ProfilerDataSource stacks = HandMadeStacks.read();
    StringWriter report = new StringWriter();
    PrintWriter writer = new PrintWriter(report);

    // Only the three frames with the most frame time are listed, highest first.
    new FindTopFramesByFrameTimeAnalyzer(3).performAndWriteAnalysis(stacks, writer);
    new FindGroupedQueriesByQueryTimeAnalyzer(-1).performAndWriteAnalysis(stacks, writer);
    writer.flush();

    // Each report is a bold title, its lines, then a blank line. A grouped-query line is the query
    // followed by two tab-separated numbers; the first numbers add up to 3+3+1+1+1+1 = 10 queries.
    assertEquals(String.join(System.lineSeparator(),
        "**Top frames by frame time**", "Commit", "BatchJob", "WebRequest", "",
        "**Grouped queries by query time**",
        "select * from premium where policy_id = ?\t3\t185",
        "select * from contact where claim_id = ?\t3\t70",
        "update claim set status = ? where id = ?\t1\t50",
        "select * from claim where id = ?\t1\t40",
        "select * from coverage where policy_id = ?\t1\t30",
        "insert into message (claim_id, text) values (?, ?)\t1\t15", "", ""), report.toString());
  }

  @Test
  public void countsTopItemsAsPercentageOfAllItems() throws Exception {
    // 10 queries in all stacks: half of them are the 5 longest
    List<ProfilerFrame> top = new FindTopFramesByQueryTimeAnalyzer(50, true).analyze(HandMadeStacks.read());
    // 50 percent of the 10 queries is 5 frames, longest first, from 70 down to 40.
    assertEquals(5, top.size());
    assertEquals(70, top.get(0).getElapsedTime());
    assertEquals(40, top.get(4).getElapsedTime());
    try {
      new FindTopFramesByQueryTimeAnalyzer(101, true);
      fail("a percentage above 100 is refused");
    } catch (EvaluationException e) {
      assertEquals("Please enter percentage as a positive number less than or equal to 100, not 101.", e.getMessage());
    }
  }
}
