/*
 * Builds an HTML-style load test report from loop, result, "other" and context summaries and can
 * save it to a file. The constructor does all the writing: it places a top anchor and an index,
 * then calls the section builders in a fixed order and ends with a footer. Each section writes a
 * heading, a summary table, and then one detail table per item. Detail rows link to anchors that
 * later sections create from the same path or name. Most tables are filled through the shared
 * `_rows` buffer, which each section clears before its next table; `getContextSummaryRow` uses the
 * separate `_cells` buffer.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.util.CollectionUtil;

import gw.util.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cotta.TFile;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

public class PerfTestSummaryReportWriter extends AWRStyleReportWriter {
  private static final String USER_SUMMARY = "User Summary";
  private static final String REQUEST_SUMMARY = "Request Summary";
  private static final String LV_SUMMARY = "LV Summary";
  private static final String MAIN_REPORT = "Main Report";
  private static final String OTHER_SUMMARY = "Other Summary";

  private static final String AVG_REQ_TIME_S = "mean(s)";

  /**
   * Percentile levels whose values are read from each branch. 68.27, 95.45 and 99.73 are the
   * normal-distribution shares within one, two and three standard deviations, which is where the
   * "d", "2d" and "3d" labels in `PERC_REQ_TIME_S` come from. The two arrays must stay
   * index-aligned, because every table pairs `PERC_REQ_TIME[i]` with the header
   * `PERC_REQ_TIME_S[i]`.
   */
  private static final double[] PERC_REQ_TIME = new double[]{50, 68.27, 90, 95.45, 99.73};
  private static final String[] PERC_REQ_TIME_S = new String[]{"med(50%)", "d(68%)", "90%", "2d(95%)", "3d(99%)"};

  private static final double MILLIS_PER_SECOND = 1000.0;
  private static final double SECONDS_PER_MINUTE = 60.0;

  /**
   * Row buffer shared by most tables. A section must clear it before filling the next table, or
   * earlier rows would be written again.
   */
  private List<Object[]> _rows = new ArrayList<>();
  /**
   * Cell buffer reused for each context summary row. It is copied into a new array before it is
   * returned, so clearing it on the next call leaves earlier rows intact.
   */
  private List<Object> _cells = new ArrayList<>();

  public PerfTestSummaryReportWriter(PerfLoopSummary loopSummary, ResultSummary resultSummary, OtherSummary otherSummary,
                                     PerfContextSummary contextSummary, String basedOnFileName) {
    // The sections are written right here, so a finished report is available as soon as
    // construction ends; `recordToFile` relies on this.
    super("Perf Report from: " + basedOnFileName);

    Link topLink = link(MAIN_REPORT, MAIN_REPORT);
    Link userSummaryLink = link(USER_SUMMARY, USER_SUMMARY);
    Link reqSummaryLink = link(REQUEST_SUMMARY, REQUEST_SUMMARY);
    Link lvSummaryLink = link(LV_SUMMARY, LV_SUMMARY);
    Link otherSummaryLink = link(OTHER_SUMMARY, OTHER_SUMMARY);

    setTop(topLink);
    h2(topLink);

    // The index always lists all four sections, even when a section's input is null and its
    // heading is never written.
    List<LinkRef> bullets = new ArrayList<>();
    bullets.add(userSummaryLink.getRef());
    bullets.add(reqSummaryLink.getRef());
    bullets.add(lvSummaryLink.getRef());
    bullets.add(otherSummaryLink.getRef());

    bullets(bullets);

    // The user and request section must run first: its header table fills `_rows` without clearing
    // it, which is correct only while the buffer is still empty.
    createUserRequestSection(loopSummary, userSummaryLink, reqSummaryLink);
    createLVSummary(resultSummary, lvSummaryLink);
    createOtherSummary(otherSummary, otherSummaryLink);
    // Context tables are written under the Other Summary link, so their back-references return to
    // that heading.
    createContextSummary(contextSummary, otherSummaryLink);

    footer();
  }

  private void createUserRequestSection(PerfLoopSummary loopSummary, Link userSummaryLink, Link reqSummaryLink) {
    if (loopSummary != null) {
      // The root group aggregates every root branch. It supplies the denominators for the
      // percentage columns in both the user and the request tables.
      ScriptBranchGroup rootGroup = writeSummaryHeader(loopSummary);

      createUserSummary(loopSummary, userSummaryLink, rootGroup);

      createRequestSummary(loopSummary, reqSummaryLink, rootGroup);
    }
  }

  private void createRequestSummary(PerfLoopSummary loopSummary, Link reqSummaryLink, ScriptBranchGroup rootGroup) {
    h2(reqSummaryLink);
    _rows.clear();

    // Each map value holds the branches that share one request. The first branch's leaf name is
    // used as the page name for the whole collection, so every collection must be non-empty;
    // otherwise `iterator().next()` throws `NoSuchElementException`.
    Map<String, Collection<ScriptBranch>> pageMap = loopSummary.getRequests();
    Collection<Collection<ScriptBranch>> collectionCollection = pageMap.values();
    for (Collection<ScriptBranch> scriptBranches : collectionCollection) {
      ScriptBranch firstPage = scriptBranches.iterator().next();
      String pageName = firstPage.getLeafName();
      ScriptBranchGroup group = new ScriptBranchGroup(scriptBranches);
      // The request count is multiplied by 100 before being passed to `divide`, so the share comes
      // out as a percentage of all requests. For example, 250 of 1000 gives 25000 over 1000, which
      // is 25. The last column turns wait milliseconds into minutes (÷1000 ÷60) before spreading
      // them over the page's requests.
      _rows.add(new Object[]{linkRef(pageName, pageName),
                             group.getTotalRequests(),
                             divide(group.getTotalRequests() * 100, rootGroup.getTotalRequests(), 1),
                             precision(group.getMeanTimeMs() / MILLIS_PER_SECOND, 2),
                             precision(group.getPercentReqTimeMs(PERC_REQ_TIME[0]) / MILLIS_PER_SECOND, 2),
                             precision(group.getPercentReqTimeMs(PERC_REQ_TIME[1]) / MILLIS_PER_SECOND, 2),
                             precision(group.getPercentReqTimeMs(PERC_REQ_TIME[2]) / MILLIS_PER_SECOND, 2),
                             precision(group.getPercentReqTimeMs(PERC_REQ_TIME[3]) / MILLIS_PER_SECOND, 2),
                             precision(group.getPercentReqTimeMs(PERC_REQ_TIME[4]) / MILLIS_PER_SECOND, 2),
                             divide(group.getTotalWaitTimeMs() / MILLIS_PER_SECOND / SECONDS_PER_MINUTE,
                                    group.getTotalRequests(), 2)});
    }

    table(true,
          new String[]{"Page", "Reqs", "% Total Reqs", AVG_REQ_TIME_S, PERC_REQ_TIME_S[0], PERC_REQ_TIME_S[1],
                       PERC_REQ_TIME_S[2], PERC_REQ_TIME_S[3], PERC_REQ_TIME_S[4], "Avg Wait Time (m)"},
          _rows);
    line();
    text(getTopLinkRef());

    // A second pass over the same values writes one detail table per page. Each heading anchor is
    // the bare page name, which is the target of the leaf links built in `buildLoopChildren`.
    for (Collection<ScriptBranch> scriptBranches : collectionCollection) {
      ScriptBranch firstPage = scriptBranches.iterator().next();
      String pageName = firstPage.getLeafName();

      ScriptBranchGroup group = new ScriptBranchGroup(scriptBranches);
      h4(link(pageName, pageName));
      _rows.clear();

      for (ScriptBranch scriptBranch : scriptBranches) {
        ScriptBranch parent = loopSummary.getParent(scriptBranch);
        // Each branch row is labelled with its parent's path, linking to the loop-children section
        // for that parent. The percentage here is relative to this page's group total, not to the
        // whole test.
        _rows.add(new Object[]{linkRef(parent.getPath(), parent.getPath()),
                               scriptBranch.getTotalRequests(),
                               divide(scriptBranch.getTotalRequests() * 100, group.getTotalRequests(), 1),
                               precision(scriptBranch.getMeanTimeMs() / MILLIS_PER_SECOND, 2),
                               precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[0]) / MILLIS_PER_SECOND, 2),
                               precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[1]) / MILLIS_PER_SECOND, 2),
                               precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[2]) / MILLIS_PER_SECOND, 2),
                               precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[3]) / MILLIS_PER_SECOND, 2),
                               precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[4]) / MILLIS_PER_SECOND, 2),
                               divide(scriptBranch.getTotalWaitTimeMs() / MILLIS_PER_SECOND / SECONDS_PER_MINUTE,
                                      scriptBranch.getTotalRequests(), 2)});
      }
      table(true,
            new String[]{"Branch", "Requests", "% Total Reqs", AVG_REQ_TIME_S, PERC_REQ_TIME_S[0], PERC_REQ_TIME_S[1], PERC_REQ_TIME_S[2],
                         PERC_REQ_TIME_S[3], PERC_REQ_TIME_S[4], "Avg Wait Time (m)"},
            _rows);
      line();
      // The back reference points to the Request Summary heading, and the next line points to the
      // top of the report.
      text(reqSummaryLink.getBackRef());
      text(getTopLinkRef());
    }
  }

  private void createUserSummary(PerfLoopSummary loopSummary, Link userSummaryLink, ScriptBranchGroup rootGroup) {
    Collection<ScriptBranch> rootPaths = loopSummary.getRoots();
    h2(userSummaryLink);
    _rows.clear();

    for (Object rootPath : rootPaths) {
      ScriptBranch root = (ScriptBranch) rootPath;

      LinkRef linkRef = linkRef(root.getPath(), root.getPath());
      // Style 1 marks the root as a branch link. `buildLoopChildren` later writes an anchor for
      // each root path, so this link has a target.
      linkRef.setStyle(1);

      // Derived columns, worked through: 1200 requests over 300 loops gives 4 requests per loop. A
      // wait time of 180000 ms becomes 3 minutes, which over 3 loops is 1 minute. "Avg Loop Time"
      // is computed from the wait time alone. The last two columns give this root's share of the
      // whole test's request time and wait time.
      _rows.add(new Object[]{linkRef,
                             root.getTotalThreads(),
                             root.getTotalLoops(),
                             root.getTotalRequests(),
                             divide(root.getTotalThreads() * 100, rootGroup.getTotalThreads(), 1),
                             divide(root.getTotalLoops() * 100, rootGroup.getTotalLoops(), 1),
                             divide(root.getTotalRequests() * 100, rootGroup.getTotalRequests(), 1),
                             divide(root.getTotalRequests(), root.getTotalLoops(), 1),
                             divide(root.getTotalWaitTimeMs() / MILLIS_PER_SECOND / SECONDS_PER_MINUTE, root.getTotalLoops(), 2),
                             precision(root.getMeanTimeMs() / MILLIS_PER_SECOND, 2),
                             precision(root.getPercentReqTimeMs(PERC_REQ_TIME[0]) / MILLIS_PER_SECOND, 2),
                             precision(root.getPercentReqTimeMs(PERC_REQ_TIME[1]) / MILLIS_PER_SECOND, 2),
                             precision(root.getPercentReqTimeMs(PERC_REQ_TIME[2]) / MILLIS_PER_SECOND, 2),
                             precision(root.getPercentReqTimeMs(PERC_REQ_TIME[3]) / MILLIS_PER_SECOND, 2),
                             precision(root.getPercentReqTimeMs(PERC_REQ_TIME[4]) / MILLIS_PER_SECOND, 2),
                             divide(root.getTotalWaitTimeMs() / MILLIS_PER_SECOND / SECONDS_PER_MINUTE, root.getTotalRequests(), 2),
                             divide(root.getTotalRequestTimeMs() * 100, rootGroup.getTotalRequestTimeMs(), 1),
                             divide(root.getTotalWaitTimeMs() * 100, rootGroup.getTotalWaitTimeMs(), 1)});
    }
    table(true,
          new String[]{"User Script", "Threads", "Loops", "Reqs", "% Total Threads", "% Total Loops", "% Total Reqs",
                       "Avg Reqs per Loop", "Avg Loop Time (m)", AVG_REQ_TIME_S, PERC_REQ_TIME_S[0], PERC_REQ_TIME_S[1],
                       PERC_REQ_TIME_S[2], PERC_REQ_TIME_S[3], PERC_REQ_TIME_S[4], "Avg Wait Time (m)", "% Total Req Time", "% Total Wait Time"},
          _rows);
    line();
    text(getTopLinkRef());

    // Each root starts a depth-first walk that writes a table for that root and recursively for
    // every non-leaf descendant.
    for (Object rootPath : rootPaths) {
      ScriptBranch root = (ScriptBranch) rootPath;
      buildLoopChildren(loopSummary, root, userSummaryLink.getBackRef());
    }
  }

  private ScriptBranchGroup writeSummaryHeader(PerfLoopSummary loopSummary) {
    Collection<ScriptBranch> rootPaths = loopSummary.getRoots();
    ScriptBranchGroup rootGroup = new ScriptBranchGroup(rootPaths);

    h1("LOAD TEST REPORT");
    line();
    // Start and end times are millisecond timestamps, so `duration` is in milliseconds.
    long duration = loopSummary.getEndTime() - loopSummary.getStartTime();
    // Req/s divides total requests by the duration in seconds. For example, 36000 requests over
    // 3600000 ms (3600 s) gives 10.
    _rows.add(new Object[]{new Date(loopSummary.getStartTime()),
                           formatDuration(duration),
                           rootGroup.getTotalThreads(),
                           precision(rootGroup.getMeanTimeMs() / MILLIS_PER_SECOND, 2),
                           precision(rootGroup.getPercentReqTimeMs(PERC_REQ_TIME[0]) / MILLIS_PER_SECOND, 2),
                           precision(rootGroup.getPercentReqTimeMs(PERC_REQ_TIME[1]) / MILLIS_PER_SECOND, 2),
                           precision(rootGroup.getPercentReqTimeMs(PERC_REQ_TIME[2]) / MILLIS_PER_SECOND, 2),
                           precision(rootGroup.getPercentReqTimeMs(PERC_REQ_TIME[3]) / MILLIS_PER_SECOND, 2),
                           precision(rootGroup.getPercentReqTimeMs(PERC_REQ_TIME[4]) / MILLIS_PER_SECOND, 2),
                           divide(rootGroup.getTotalRequests(), duration / MILLIS_PER_SECOND, 2)});
    table(true,
          new String[]{"Start Time", "Duration", "Threads", AVG_REQ_TIME_S, PERC_REQ_TIME_S[0], PERC_REQ_TIME_S[1],
                       PERC_REQ_TIME_S[2], PERC_REQ_TIME_S[3], PERC_REQ_TIME_S[4], "Req/s"},
          _rows);

    line();

    return rootGroup;
  }

  private void createLVSummary(ResultSummary resultSummary, Link lvSummaryLink) {
    if (resultSummary != null) {
      h2(lvSummaryLink);
      _rows.clear();

      ResultPageSummary[] pageSummaries = resultSummary.getPageSummaries();
      // Only pages that recorded at least one LV statistic are kept, so pages without LV data get
      // neither a row nor a detail table.
      List<ResultPageSummary> filteredPageSummaries = CollectionUtil.selectList(Arrays.asList(pageSummaries), new Predicate<ResultPageSummary>() {
        @Override
        public boolean evaluate(final ResultPageSummary item) {
          return item.getLVSummaries().size() > 0;
        }
      });

      // Pages are sorted by test name with `String.compareTo`, which is case-sensitive, so
      // uppercase names sort before lowercase ones.
      Collections.sort(filteredPageSummaries, new Comparator<ResultPageSummary>() {
        @Override
        public int compare(final ResultPageSummary o1, final ResultPageSummary o2) {
          String name1 = o1.getTestName();
          String name2 = o2.getTestName();
          return name1.compareTo(name2);
        }
      });

      for (ResultPageSummary pageSummary : filteredPageSummaries) {
        // Targets are prefixed with "LV". This keeps these anchors apart from the Request Summary
        // anchors, which use the bare page name.
        _rows.add(new Object[]{linkRef(pageSummary.getTestName(), "LV" + pageSummary.getTestName()),
                               pageSummary.getLVCounts().size(),
                               precision(pageSummary.getLVMean().doubleValue(), 2),
                               pageSummary.getLVZeroCount()});
      }

      table(true,
            new String[]{"Page", "LV Visits", "LV Mean", "LV Zero Count"},
            _rows);
      line();
      text(getTopLinkRef());

      for (ResultPageSummary pageSummary : filteredPageSummaries) {
        String pageName = pageSummary.getTestName();
        // This heading anchor matches the "LV"-prefixed target of the row link above.
        h4(link(pageName, "LV" + pageName));
        _rows.clear();

        // Rows follow the iteration order of the set returned by `getLVSummaries`; this code does
        // not sort them.
        Set<Map.Entry<String, LVStatistics>> lvSummaryEntries = pageSummary.getLVSummaries();
        for (Map.Entry<String, LVStatistics> lvSummaryEntry : lvSummaryEntries) {
          String lvName = lvSummaryEntry.getKey();
          LVStatistics lvStats = lvSummaryEntry.getValue();
          _rows.add(new Object[]{lvName,
                                 lvStats.getLVCounts().size(),
                                 precision(lvStats.getLVMean().doubleValue(), 2),
                                 lvStats.getLVZeroCount()});
        }

        table(true,
              new String[]{"LV Name", "Visits", "LV Mean", "LV Zero Count"},
              _rows);
        line();
        text(lvSummaryLink.getBackRef());
        text(getTopLinkRef());
      }

      line();
    }
  }

  private void createOtherSummary(OtherSummary otherSummary, Link otherSummaryLink) {
    if (otherSummary != null) {
      h2(otherSummaryLink);
      Map<String, Map<String, SummaryStatistics>> otherStatsMap = otherSummary.getOtherStats();
      // There is one table per event key, with one row per data key. The columns are the count,
      // mean, minimum and maximum from Apache Commons Math `SummaryStatistics`. The "Other: "
      // prefix keeps these anchors apart from the page and path anchors used elsewhere.
      for (String eventKey : otherStatsMap.keySet()) {
        h4(link(eventKey, "Other: " + eventKey));
        Map<String, SummaryStatistics> eventsMap = otherStatsMap.get(eventKey);
        _rows.clear();
        for (String dataKey : eventsMap.keySet()) {
          SummaryStatistics summaryStatistics = eventsMap.get(dataKey);
          _rows.add(new Object[]{dataKey, summaryStatistics.getN(), precision(summaryStatistics.getMean(), 2),
                                 precision(summaryStatistics.getMin(), 2), precision(summaryStatistics.getMax(), 2)});
        }
        table(true, new String[]{"Name", "Count", "Mean", "Min", "Max"}, _rows);
        text(otherSummaryLink.getBackRef());
        text(getTopLinkRef());
        line();
      }
      line();
    }
  }

  private void createContextSummary(PerfContextSummary contextSummary, Link contextSummaryLink) {
    if (contextSummary != null) {
      h2(contextSummaryLink);

      List<String> contextNames = contextSummary.getContextNames();
      for (String contextName : contextNames) {
        Map<String, ScriptBranchContext> stats = contextSummary.getContextStats(contextName);
        Collection<ScriptBranchContext> scriptBranches = stats.values();

        // When every branch has exactly as many roundtrips as context instances, the Reqs column
        // would repeat Count, so it is dropped. This also holds for an empty collection, since
        // `isFlat` returns true when there is nothing to check.
        boolean hideRequestColumns = isFlat(scriptBranches);
        // The "BranchTime" context shows no percentage columns.
        boolean hidePercentColumns = "BranchTime".equals(contextName);

        // The totals are computed once per context and are the denominators for every row's
        // percentage columns.
        int totalContexts = countContexts(scriptBranches);
        int totalRoundtrips = countRoundtrips(scriptBranches);

        h4(contextName);
        _rows.clear();

        for (ScriptBranchContext scriptBranch : scriptBranches) {
          // The headers and every row are built from the same two flags, which keeps the cells
          // aligned with their columns.
          _rows.add(getContextSummaryRow(scriptBranch, hideRequestColumns, hidePercentColumns,
                                         totalContexts, totalRoundtrips));
        }
        table(true, getContextSummaryHeaders(hideRequestColumns, hidePercentColumns), _rows);
        line();
        text(contextSummaryLink.getBackRef());
        text(getTopLinkRef());
      }
    }
  }

  /**
   * The conditional columns must appear in the same positions and under the same conditions as in
   * `getContextSummaryRow`. Adding or reordering a column in one method without the other shifts
   * every later cell under the wrong header. "% Total Reqs" needs both the request and the
   * percentage columns to be shown.
   */
  private String[] getContextSummaryHeaders(boolean hideRequestColumns, boolean hidePercentColumns) {
    List<String> headers = new ArrayList<>();
    headers.add("Name");
    headers.add("Count");

    if (!hidePercentColumns) {
      headers.add("% Total");
    }

    headers.add("Avg Elapsed Time (m)");

    if (!hideRequestColumns) {
      headers.add("Reqs");
    }

    if (!hidePercentColumns && !hideRequestColumns) {
      headers.add("% Total Reqs");
    }

    headers.add("Avg Wait Time/Req (m)");

    headers.add("Req Time/Action " + AVG_REQ_TIME_S);
    headers.add("Req Time/Action " + PERC_REQ_TIME_S[0]);
    headers.add("Req Time/Action " + PERC_REQ_TIME_S[1]);
    headers.add("Req Time/Action " + PERC_REQ_TIME_S[2]);
    headers.add("Req Time/Action " + PERC_REQ_TIME_S[3]);
    headers.add("Req Time/Action " + PERC_REQ_TIME_S[4]);

    return headers.toArray(new String[headers.size()]);
  }

  private Object[] getContextSummaryRow(ScriptBranchContext scriptBranch, boolean hideRequestColumns, boolean hidePercentColumns,
          int totalContexts, int totalRoundtrips) {
    _cells.clear();

    // The name cell is the branch's combined path string built from all of its paths.
    _cells.add(ScriptBranch.getPath(scriptBranch.getPaths()));
    _cells.add(scriptBranch.getTotalContextInstances());

    if (!hidePercentColumns) {
      // This is the share of all context instances in this context. For example, 5 of 20 gives 500
      // over 20, which is 25.
      _cells.add(divide(scriptBranch.getTotalContextInstances() * 100, totalContexts, 1));
    }

    // Elapsed time is wait time plus request time, converted to minutes and averaged over context
    // instances. For example, 60000 ms of wait plus 60000 ms of request time is 2 minutes; over 4
    // instances that is 0.5.
    _cells.add(divide((scriptBranch.getTotalWaitTimeMs() + scriptBranch.getTotalRequestTimeMs()) / MILLIS_PER_SECOND / SECONDS_PER_MINUTE, scriptBranch.getTotalContextInstances(), 2));


    if (!hideRequestColumns) {
      _cells.add(scriptBranch.getTotalRoundtrips());
    }

    if (!hidePercentColumns && !hideRequestColumns) {
      _cells.add(divide(scriptBranch.getTotalRoundtrips() * 100, totalRoundtrips, 1));
    }

    // Branches with no roundtrips get an empty cell instead of a wait time per request.
    Object avgWaitTime = scriptBranch.getTotalRoundtrips() == 0 ? "" : divide(scriptBranch.getTotalWaitTimeMs() / MILLIS_PER_SECOND / SECONDS_PER_MINUTE, scriptBranch.getTotalRoundtrips(), 2);
    _cells.add(avgWaitTime);

    _cells.add(precision(scriptBranch.getMeanTimeMs()/ MILLIS_PER_SECOND, 2));
    _cells.add(precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[0])/ MILLIS_PER_SECOND, 2));
    _cells.add(precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[1])/ MILLIS_PER_SECOND, 2));
    _cells.add(precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[2])/ MILLIS_PER_SECOND, 2));
    _cells.add(precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[3])/ MILLIS_PER_SECOND, 2));
    _cells.add(precision(scriptBranch.getPercentReqTimeMs(PERC_REQ_TIME[4])/ MILLIS_PER_SECOND, 2));

    // `toArray` with a sized array gives a new array, so the next call's `clear` leaves this row
    // unchanged.
    return _cells.toArray(new Object[_cells.size()]);
  }

  //a context summary is flat if each context instance has a roundtrip.
  public boolean isFlat(Collection<ScriptBranchContext> branches) {
    // This returns false at the first branch whose instance and roundtrip counts differ.
    for (ScriptBranchContext branch : branches) {
      if (branch.getTotalContextInstances() != branch.getTotalRoundtrips()) {
        return false;
      }
    }

    return true;
  }

  /**
   * This sums context instances across branches as an int. The sum is the denominator for the "%
   * Total" column.
   */
  public int countContexts(Collection<ScriptBranchContext> branches) {
    int n = 0;
    for (ScriptBranchContext branch : branches) {
      n += branch.getTotalContextInstances();
    }
    return n;
  }

  /**
   * This sums roundtrips across branches. The sum is the denominator for the "% Total Reqs"
   * column.
   */
  public int countRoundtrips(Collection<ScriptBranchContext> branches) {
    int n = 0;
    for (ScriptBranchContext branch : branches) {
      n += branch.getTotalRoundtrips();
    }
    return n;
  }

  /**
   * Writes one table for a branch's children and then recurses into each non-leaf child. The
   * heading anchor is the parent's path, which matches the style 1 links written for roots and for
   * non-leaf children. `back` is the link shown under this table, so each nested table links back
   * to its parent's heading.
   */
  private void buildLoopChildren(PerfLoopSummary loopSummary, ScriptBranch parent, LinkRef back) {
    Link parentLink = link(parent.getPath(), parent.getPath());
    h4(parentLink);

    Collection<ScriptBranch> children = loopSummary.getChildren(parent);
    List<Object[]> rows = new ArrayList<>();

    List<ScriptBranch> childrenWithChildren = new ArrayList<>();
    for (ScriptBranch child : children) {
      LinkRef link;
      // Leaf rows link to the page's anchor in the Request Summary. Non-leaf rows link to the
      // child's path anchor, which the recursive call below creates.
      if (child.isLeaf()) {
        link = linkRef(child.getLeafName(), child.getLeafName());
      } else {
        link = linkRef(child.getLeafName(), child.getPath());
        link.setStyle(1);
        childrenWithChildren.add(child);
      }

      // Percentages are relative to the parent branch, not to the whole test. For example, a child
      // with 50 of its parent's 200 loops shows 25.
      rows.add(new Object[]{link,
                            child.getTotalLoops(),
                            child.getTotalRequests(),
                            divide(child.getTotalLoops() * 100, parent.getTotalLoops(), 1),
                            divide(child.getTotalRequests() * 100, parent.getTotalRequests(), 1),
                            divide(child.getTotalRequests(), child.getTotalLoops(), 1),
                            divide(child.getTotalWaitTimeMs() / MILLIS_PER_SECOND / SECONDS_PER_MINUTE,
                                   child.getTotalLoops(), 2),

                            precision(child.getMeanTimeMs() / MILLIS_PER_SECOND, 2),
                            precision(child.getPercentReqTimeMs(PERC_REQ_TIME[0]) / MILLIS_PER_SECOND, 2),
                            precision(child.getPercentReqTimeMs(PERC_REQ_TIME[1]) / MILLIS_PER_SECOND, 2),
                            precision(child.getPercentReqTimeMs(PERC_REQ_TIME[2]) / MILLIS_PER_SECOND, 2),
                            precision(child.getPercentReqTimeMs(PERC_REQ_TIME[3]) / MILLIS_PER_SECOND, 2),
                            precision(child.getPercentReqTimeMs(PERC_REQ_TIME[4]) / MILLIS_PER_SECOND, 2),

                            divide(child.getTotalWaitTimeMs() / MILLIS_PER_SECOND / SECONDS_PER_MINUTE, child.getTotalRequests(), 2),
                            divide(child.getTotalRequestTimeMs() * 100, parent.getTotalRequestTimeMs(), 1),
                            divide(child.getTotalWaitTimeMs() * 100, parent.getTotalWaitTimeMs(), 1)});
    }

    // Rows are sorted after they are built, so the table order does not depend on the order of
    // `getChildren`.
    Collections.sort(rows, new Comparator<Object[]>() {
      public int compare(final Object[] o1, final Object[] o2) {
        return buildString(o1).compareTo(buildString(o2));
      }

      private String buildString(final Object[] o) {
        LinkRef linkRef = (LinkRef) o[0];

        //Force links to get sorted first, then sort based on text
        return (1 - linkRef.getStyle()) + "_" + linkRef.getText().toLowerCase();
      }
    });

    table(true, new String[]{"Branch", "Loops", "Requests", "% Total Loops", "% Total Reqs", "Avg Reqs per Loop",
                             "Avg Loop Time (m)", AVG_REQ_TIME_S, PERC_REQ_TIME_S[0], PERC_REQ_TIME_S[1],
                             PERC_REQ_TIME_S[2], PERC_REQ_TIME_S[3], PERC_REQ_TIME_S[4], "Avg Wait Time (m)",
                             "% Total Req Time", "% Total Wait Time"}, rows);

    line();
    text(back);
    text(getTopLinkRef());

    // Recursion follows the insertion order of `childrenWithChildren`, not the sorted table order.
    // Each child's table links back to this parent's heading.
    for (ScriptBranch child : childrenWithChildren) {
      buildLoopChildren(loopSummary, child, parentLink.getBackRef());
    }

  }

  /**
   * Builds the complete report through the constructor and writes its text to `file`. Any
   * `IOException` from saving is passed to the caller.
   */
  public static void recordToFile(TFile file, PerfLoopSummary loopSummary, ResultSummary resultSummary, OtherSummary otherSummary,
                                  PerfContextSummary contextSummary, String basedOnFileName) throws IOException {
    PerfTestSummaryReportWriter report = new PerfTestSummaryReportWriter(loopSummary, resultSummary,
            otherSummary, contextSummary, basedOnFileName);
    file.save(report.toString());
  }
}
