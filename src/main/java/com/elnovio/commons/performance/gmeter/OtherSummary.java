/*
 * Reads a GTL file through GtlParser and groups the elapsed times of its "other" stats by event
 * name, then by event row label. A SummaryStatistics is kept for each pair, and other stat kinds
 * are skipped. All parsing happens in the constructor. getOtherStats exposes the nested map and
 * toString prints each mean.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.gtl.GtlOtherStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlParser;
import com.elnovio.commons.performance.gmeter.gtl.IGtlStat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.cotta.TFile;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherSummary implements IPerfReportFileConstants {
  private static final Logger LOGGER = LoggerFactory.getLogger(OtherSummary.class);

  private Map<String, Map<String, SummaryStatistics>> _otherStats;

  public OtherSummary(TFile file) throws IOException {
    _otherStats = new HashMap<String, Map<String, SummaryStatistics>>();

    GtlParser parser = new GtlParser();
    parser.setInputStream(file.inputStream());
    try {
      for (IGtlStat stat: parser.getStats()) {
        if (stat instanceof GtlOtherStat) {
          add((GtlOtherStat) stat);
        }
      }
    } catch (Exception e) {
        // A parse failure ends the loop and is only logged with the next unread line. Stats before
        // that line are kept, and those after it are lost.
        LOGGER.error("Failed to parse line: " + parser.peekNextLine(), e);
    }
  }

  /**
   * Both map levels are created on first use. E.g. two stats with event "X" and label "a" feed one
   * SummaryStatistics holding two values.
   */
  private void add(GtlOtherStat stat) {
    Map<String, SummaryStatistics> topLevel = _otherStats.get( stat.getEventName() );
    if (topLevel == null){
      topLevel = new HashMap<String, SummaryStatistics>();
      _otherStats.put(stat.getEventName(), topLevel);
    }
    String eventData = stat.getEventRowLabel();
    SummaryStatistics summaryStatistics = topLevel.get(eventData);
    if (summaryStatistics==null){
      summaryStatistics = new SummaryStatistics();
      topLevel.put(eventData, summaryStatistics);
    }
    summaryStatistics.addValue(stat.getElapsedTime());
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    for (Iterator eventKeys = _otherStats.keySet().iterator(); eventKeys.hasNext();){
      String eventKey = (String) eventKeys.next();
      buf.append("Values for eventKey: ").append(eventKey).append("\n");
      Map<String, SummaryStatistics> stringSummaryStatisticsMap = _otherStats.get(eventKey);
      for (Iterator dataKeys = stringSummaryStatisticsMap.keySet().iterator(); dataKeys.hasNext();){
        String dataKey = (String)dataKeys.next();
        SummaryStatistics stats = stringSummaryStatisticsMap.get(dataKey);
        // Labels within one event are appended with no separator between them.
        buf.append(dataKey).append(" mean: ").append(stats.getMean());
      }
    }
    return buf.toString();
  }

  public Map<String, Map<String, SummaryStatistics>> getOtherStats() {
    // The live map is returned, so callers can change this summary's data.
    return _otherStats;
  }
}
