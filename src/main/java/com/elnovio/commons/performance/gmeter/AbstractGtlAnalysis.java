/*
 * Downloads the suite GTL result files of one load-test job from a results server and replays
 * their stats to a callback object in timestamp order. analyze reads the job's directory listing
 * and opens a parser for each linked file ending in .suite.gtl. It keeps every response open while
 * readFile drains the parsers. readNextStat merges the parsers by holding one pending stat per
 * parser and always taking the earliest. Subclasses pass an IGtlFileOperation, usually one
 * extending the no-op GtlFileOperationSupport.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.gtl.GtlAttrStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlContextStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlFailureStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlLvStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlOtherStat;
import com.elnovio.commons.performance.gmeter.gtl.GtlParser;
import com.elnovio.commons.performance.gmeter.gtl.GtlRoundtripStat;
import com.elnovio.commons.performance.gmeter.gtl.IGtlStat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

abstract class AbstractGtlAnalysis {
  /**
   * ${job} is replaced literally with the job number by String.replace, and the resulting
   * directory URL is also the base for every file URL.
   */
  private static final String RESULT_URL_TEMPLATE = "http://results-server.example/perf/results/results/${job}/LoadTest";
  /**
   * Captures the target of each double-quoted href in the directory listing HTML; single-quoted or
   * unquoted hrefs do not match.
   */
  private static final Pattern GTL_PATTERN = Pattern.compile("<a href=\"([^\"]+)\"");

  protected AbstractGtlAnalysis() {
  }

  protected final void analyze(String jobNumber, IGtlFileOperation operation) throws IOException {
    // open result directory
    String url = RESULT_URL_TEMPLATE.replace("${job}", jobNumber);
    HttpGet method = new HttpGet(url);
    try (CloseableHttpResponse response = HttpClients.createDefault().execute(method)) {
      // A failed directory listing aborts the whole analysis, and the response body goes into the
      // message.
      if (response.getStatusLine().getStatusCode() != 200) {
        throw new RuntimeException("Failed to get file from " + url + ". Response code: " +
          response.getStatusLine().getStatusCode() + "; response:\n" + EntityUtils.toString(response.getEntity()));
      }
      List<CloseableHttpResponse> responseHandlers = new ArrayList<CloseableHttpResponse>();
      String directoryContents = EntityUtils.toString(response.getEntity());
      // find all GTL files linked from the directory listing
      List<Iterator<IGtlStat>> parsers = new ArrayList<Iterator<IGtlStat>>(2);
      Matcher matcher = GTL_PATTERN.matcher(directoryContents);
      while (matcher.find()) {
        String file = matcher.group(1);
        if (file.endsWith(".suite.gtl")) {
          // get the GTL file
          String fileUrl = url + "/" + file;
          method = new HttpGet(fileUrl);
          // Each response is collected rather than closed here, because its parser was handed the
          // entity stream and readFile reads it after this loop; a non-200 file is kept only so it
          // can be closed and adds no parser.
          CloseableHttpResponse getResponse = HttpClients.createDefault().execute(method);
          responseHandlers.add(getResponse);
          if (getResponse.getStatusLine().getStatusCode() == 200) {
            GtlParser parser = new GtlParser();
            parser.setInputStream(getResponse.getEntity().getContent());
            parsers.add(parser.getStats().iterator());
          }
        }
      }
      // process the entire set of GTL files
      readFile(parsers, operation);
      // release network resources
      responseHandlers.forEach(IOUtils::closeQuietly);
    }
  }

  private void readFile(List<Iterator<IGtlStat>> parsers, IGtlFileOperation operation) throws IOException {
    List<IGtlStat> scratch = new ArrayList<IGtlStat>(parsers.size());
    IGtlStat stat;
    // Stats of any type other than roundtrip, context and attr are still taken from the merge but
    // reach no callback.
    while ((stat = readNextStat(parsers, scratch)) != null) {
      if (stat instanceof GtlRoundtripStat) {
        operation.processRoundtrip((GtlRoundtripStat) stat);
      } else if (stat instanceof GtlContextStat) {
        operation.processContext((GtlContextStat) stat);
      } else if (stat instanceof GtlAttrStat) {
        operation.processAttr((GtlAttrStat) stat);
      }
    }
  }

  /**
   * Scratch slot i holds parser i's next unread stat, or null if it has none. The first call sizes
   * scratch to the parser count, and later calls refill only null slots, so each stat is read
   * once. Ties go to the lowest index because the comparison is strict. Example: slots [t=5, t=3]
   * return the t=3 stat and empty slot 1, which the next call refills from parser 1. The method
   * returns null once every slot stays null, or at once when there are no parsers.
   */
  private IGtlStat readNextStat(List<Iterator<IGtlStat>> parsers, List<IGtlStat> scratch) throws IOException {
    // fill the scratch area
    if (scratch.isEmpty()) {
      for (int i = 0; i < parsers.size(); i++) {
        Iterator<IGtlStat> parser = parsers.get(i);
        scratch.add(null);
        getNextStat(parser, scratch, i);
      }
    } else {
      for (int i = 0; i < scratch.size(); i++) {
        if (scratch.get(i) == null) {
          getNextStat(parsers.get(i), scratch, i);
        }
      }
    }
    // get the earliest stat in the scratch area
    int earliestIndex = -1;
    long earliestTimeStamp = Long.MAX_VALUE;
    for (int i = 0; i < scratch.size(); i++) {
      IGtlStat stat = scratch.get(i);
      if (stat == null) {
        continue;
      }
      if (stat.getTimeStamp() < earliestTimeStamp) {
        earliestIndex = i;
        earliestTimeStamp = stat.getTimeStamp();
      }
    }
    // set to "not cached" and return the stat
    if (earliestIndex == -1) {
      return null;
    }
    IGtlStat stat = scratch.get(earliestIndex);
    scratch.set(earliestIndex, null);
    return stat;
  }

  private void getNextStat(Iterator<IGtlStat> parser, List<IGtlStat> scratch, int i) throws IOException {
    if (parser.hasNext()) {
      scratch.set(i, parser.next());
    }
  }

  /**
   * Uses index (size+1)*percentile/100 - 1 with integer division, so 9 items at 50 give
   * 10*50/100-1 = 4, the middle item. The list must be sorted, and (size+1)*percentile must be at
   * least 100, or the index is -1.
   */
  protected final <V> V getPercentile(List<V> sortedList, int percentile) {
    return sortedList.get(((sortedList.size() + 1) * percentile) / 100 - 1);
  }

  /**
   * Every callback does nothing, so a subclass overrides only the stat kinds it cares about.
   */
  protected static class GtlFileOperationSupport implements IGtlFileOperation {
    @Override
    public void processRoundtrip(GtlRoundtripStat stat) {
      // empty
    }

    @Override
    public void processContext(GtlContextStat stat) {
      // empty
    }

    @Override
    public void processAttr(GtlAttrStat stat) {
      // empty
    }

    @Override
    public void processFailure(GtlFailureStat stat) {
      // empty
    }

    @Override
    public void processLV(GtlLvStat stat) {
      // empty
    }

    @Override
    public void processOther(GtlOtherStat stat) {
      // empty
    }
  }

  protected interface IGtlFileOperation {
    void processRoundtrip(GtlRoundtripStat stat);

    void processContext(GtlContextStat stat);

    void processAttr(GtlAttrStat stat);

    void processFailure(GtlFailureStat stat);

    void processLV(GtlLvStat stat);

    void processOther(GtlOtherStat stat);
  }
}
