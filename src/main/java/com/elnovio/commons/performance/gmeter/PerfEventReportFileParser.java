/*
 * Reads GTL event records through GtlParser and adds them up into one ResultSummary, plus one
 * ResultPageSummary per page name. Round trips add to both the overall and the page totals.
 * Failures and list-view row counts are counted only for pages that already have at least one
 * request, and context and other events are ignored. parseFile, parseReader and parseLine all add
 * to the same summary, so repeated calls keep accumulating.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.gtl.GtlContextStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlFailureStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlLvStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlOtherStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlParser;
import com.elnovio.commons.performance.gmeter.gtl.GtlRoundtripStat;
import com.elnovio.commons.performance.gmeter.gtl.IGtlStat;

import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class parses the results of a GMeter log file.
 */
public class PerfEventReportFileParser implements IPerfReportFileConstants {
  private static final Logger LOGGER = LoggerFactory.getLogger(PerfEventReportFileParser.class);

  /**
   * Replaced by the two-argument constructor; it is read only by parseFile.
   */
  private FileSystem _fs = PhysicalFileSystem.instance;  //Default to the system file system.

  /**
   * Created lazily by getGtlParser and used only by parseLine; parseReader makes its own parser.
   */
  private GtlParser _gtlParser;

  private final ResultSummary _resultSummary;

  /**
   * Keeps one summary object per page name, which is also registered once in _resultSummary.
   */
  private final Map<String, ResultPageSummary> _resultsByPageName;

  public PerfEventReportFileParser(String testName) {
    _resultSummary = new ResultSummary(testName);
    _resultsByPageName = new HashMap<String, ResultPageSummary>();
  }

  /**
   * Creates a parser that reads files from the given file system.
   */
  public PerfEventReportFileParser(String testName, FileSystem fs) {
    this(testName);
    _fs = fs;
  }

  protected GtlParser getGtlParser() {
    if (_gtlParser == null) {
      _gtlParser = new GtlParser();
    }
    return _gtlParser;
  }

  public ResultSummary parseFile(String gtlFile) throws IOException {
    BufferedReader reader = new BufferedReader(
            StreamUtil.getInputStreamReader(_fs.createInputStream(TPath.parse(gtlFile))));
    return parseReader(reader);
  }

  public ResultSummary parseReader(BufferedReader reader) throws IOException {
    // A fresh parser per reader keeps this reader's state apart from the shared parser used by
    // parseLine.
    GtlParser parser = new GtlParser();
    parser.setReader(reader);
  
    try {
      // A parse error stops reading, but the summary built so far is still returned
      for (IGtlStat stat : parser.getStats()) {
        processGtlStat(stat);
      }
    } catch (Exception e) {
      // peekNextLine shows the line on which parsing stopped.
      LOGGER.error("Failed to parse line: " + parser.peekNextLine(), e);
    } finally {
      parser.closeQuietly();
    }

    // Returns the same object on every call, holding totals from every earlier parse.
    return getResultSummary();
  }

  public ResultSummary getResultSummary() {
    return _resultSummary;
  }

  String getTestName(String gtlFile) {
    // Search backwards ...
    int i = gtlFile.lastIndexOf('_');
    // Takes the text between the last underscore and the final four characters, for example
    // "run_2_login.gtl" gives "login"; with no underscore, i is -1 and the text starts at index 0.
    return gtlFile.substring(i + 1, gtlFile.length() - ".gtl".length());
  }

  void parseLine(String line) {
    if (StringUtils.isNotEmpty(line)) {
      try {
        processGtlStat(getGtlParser().parseLine(line));
      } catch (Exception e) {
        LOGGER.error("Failed to parse line: " + line, e);
      }
    }
  }

  protected void processGtlStat(IGtlStat stat) {
    if (stat instanceof GtlRoundtripStat) {
      processRoundTrip((GtlRoundtripStat) stat);
    } else if (stat instanceof GtlContextStat) {
      processContext((GtlContextStat) stat);
    } else if (stat instanceof GtlOtherStat) {
      processOther((GtlOtherStat) stat);
    } else if (stat instanceof GtlLvStat) {
      processLV((GtlLvStat) stat);
    } else if (stat instanceof GtlFailureStat) {
      processFailure((GtlFailureStat) stat);
    }
  }

  private void processRoundTrip(GtlRoundtripStat perfStat) {
    _resultSummary.addRoundTrip(perfStat.getTimeStamp(), perfStat.getReqTime());

    // The last path element is the page name; an empty path list throws, and the callers catch and
    // log that.
    String pageName = perfStat.getPaths().get(perfStat.getPaths().size() - 1);

    ResultPageSummary resultPageSummary = getOrCreateResultPageSummary(pageName);
    resultPageSummary.addRoundTrip(perfStat.getTimeStamp(), perfStat.getReqTime());
  }

  private void processContext(GtlContextStat perfStat) {
    // Context events do not affect the summary
  }

  private void processOther(GtlOtherStat perfStat) {
    // Other events do not affect the summary
  }

  private void processFailure(GtlFailureStat perfStat) {
    ResultPageSummary resultPageSummary = getOrCreateResultPageSummary(perfStat.getPageName());
    // A failure seen before its page's first round trip is dropped, though the empty page summary
    // is still created.
    if (resultPageSummary.getRequests() > 0) {
      _resultSummary.incBad(perfStat.getTimeStamp());
      resultPageSummary.incBad(perfStat.getTimeStamp());
    }
  }

  private void processLV(GtlLvStat perfStat) {
    // Falls back to the page name when the record has no list-view name.
    String lvName = perfStat.getLvName() != null ? perfStat.getLvName() : perfStat.getPageName();

    ResultPageSummary resultPageSummary = getOrCreateResultPageSummary(perfStat.getPageName());
    if (resultPageSummary.getRequests() > 0) {
      _resultSummary.addToLVCounts(lvName, perfStat.getRowCount());
      resultPageSummary.addToLVCounts(lvName, perfStat.getRowCount());
    }
  }

  ResultPageSummary getOrCreateResultPageSummary(String pageName) {
    ResultPageSummary resultPageSummary = _resultsByPageName.get(pageName);
    if (resultPageSummary == null) {
      // Registered in both the map and the overall summary, so later lookups return this same
      // object.
      resultPageSummary = new ResultPageSummary(pageName, null);
      _resultsByPageName.put(pageName, resultPageSummary);
      _resultSummary.addToResultPageSummaries(resultPageSummary);
    }
    return resultPageSummary;
  }
}
