/*
 * Builds a context summary from a GTL file, skipping stats that are not context stats. Each
 * context stat is filed under its event name, then under a path key built from its branch list.
 * Its timing and round-trip count go into the matching ScriptBranchContext. The earliest and
 * latest timestamps seen mark the overall time window. A parse failure is logged with the next
 * unread line and stops reading, keeping what was gathered so far.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.gtl.GtlContextStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlParser;
import com.elnovio.commons.performance.gmeter.gtl.IGtlStat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context summary. Contains a map of String to Map<String, ScriptBranchContext>, where the keys into
 * the outer map represent the context names, and the map values represent the series of branches
 * that lead up to a particular branch (or the top-level context in a test script)
 */
public class PerfContextSummary implements IPerfReportFileConstants {
  private static final Logger LOGGER  = LoggerFactory.getLogger(PerfContextSummary.class);

  private Map<String, Map<String, ScriptBranchContext>> _contexts = new HashMap<String, Map<String, ScriptBranchContext>>();
  /**
   * These start at the extremes so the first stat sets both. With no context stats, start stays
   * Long.MAX_VALUE and end stays Long.MIN_VALUE.
   */
  private long _startTime = Long.MAX_VALUE;
  private long _endTime = Long.MIN_VALUE;

  public PerfContextSummary(TFile file) throws IOException {
    GtlParser parser = new GtlParser();
    parser.setInputStream(file.inputStream());

    try {
      for (IGtlStat stat : parser.getStats()) {
        if (stat instanceof GtlContextStat) {
          addContextStats((GtlContextStat)stat);
        }
      }
    } catch (Exception e) {
      LOGGER.error("Failed to parse line: " + parser.peekNextLine(), e);
    }
  }

  public long getStartTime() {
    return _startTime;
  }

  public long getEndTime() {
    return _endTime;
  }

  public List<String> getContextNames() {
    // This is a sorted copy of the names, so changing it leaves the summary untouched.
    List<String> roots = new ArrayList<String>(_contexts.keySet());
    Collections.sort(roots);
    return roots;
  }

  public Map<String, ScriptBranchContext> getContextStats(String contextName) {
    // Null is returned for a context name never seen.
    return _contexts.get(contextName);
  }

  void addContextStats(GtlContextStat stat) {
    Map<String, ScriptBranchContext> context = _contexts.get(stat.getEventName());
    if (context == null) {
      context = new HashMap<String, ScriptBranchContext>();
      _contexts.put(stat.getEventName(), context);
    }

    // Stats whose branch lists give the same path share one bucket. The bucket keeps its own copy
    // of the first stat's branch list.
    String key = ScriptBranch.getPath(stat.getEventData());
    ScriptBranchContext bucket = context.get(key);
    if (bucket == null) {
      bucket = new ScriptBranchContext(new ArrayList<String>(stat.getEventData()));
      context.put(key, bucket);
    }

    // Timing data and the request count are recorded by separate calls on the same bucket.
    bucket.add(stat.getThreadGroup(), stat.getThreadNumber(), stat.getLoop(), stat.getWaitTime(), stat.getReqTime());
    bucket.addRoundtrips(stat.getReqCount());

    _startTime = Math.min(_startTime, stat.getTimeStamp());
    _endTime = Math.max(_endTime, stat.getTimeStamp());
  }
}
