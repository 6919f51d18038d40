/*
 * Reads the round-trip records of each job through the AbstractGtlAnalysis file support and
 * reports the gaps between consecutive round trips that are longer than the 99th percentile
 * round-trip time. For each job, the callback collects every request time and, from the second
 * record on, a gap from the previous record's timestamp to the current one. The gaps are then
 * sorted, each long one is printed as a CSV line, and the average length and average spacing of
 * the long gaps are printed.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.gtl.GtlRoundtripStat;

import gw.pl.util.StaticInt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * main used for manual (programatic) analysis to identify quiet periods with the test
 */
public class SilenceGtlAnalysisMain extends AbstractGtlAnalysis {

  private static final class Silence {
    private final long timestamp;
    private final int duration;

    private Silence(long timestamp, int duration) {
      this.timestamp = timestamp;
      this.duration = duration;
    }
  }

  private SilenceGtlAnalysisMain() {
    super();
  }

  private void analyze(String... jobNumbers) throws IOException {
    for (String jobNumber : jobNumbers) {
      System.out.println("*** job: " + jobNumber);
      analyze(jobNumber);
    }
  }

  private void analyze(String jobNumber) throws IOException {
    final ArrayList<Silence> silences = new ArrayList<Silence>(200000);
    final ArrayList<Integer> roundTripTimes = new ArrayList<Integer>(200000);
    analyze(jobNumber, new GtlFileOperationSupport() {
      // Starts at -1, so the first record only sets the timestamp and creates no gap.
      private long _lastTimestamp = -1;
      @Override
      public void processRoundtrip(GtlRoundtripStat stat) {
        roundTripTimes.add(StaticInt.get(stat.getReqTime()));
        if (_lastTimestamp != -1) {
          // For example, records at 1000 and 1450 give a gap of 450 starting at 1000.
          int duration = (int) (stat.getTimeStamp() - _lastTimestamp);
          silences.add(new Silence(
                  _lastTimestamp, // timestamp of the roundtrip preceding the silence
                  duration // duration of the silence
          ));
        }
        _lastTimestamp = stat.getTimeStamp();
      }
    });

    final int ninetyNinthPercentileRoundtrip = computeNinetyNinthPercentileRoundtrip(roundTripTimes);

    sortByTimestamp(silences);

    int totalDuration = 0;
    int totalInterval = 0;
    int count = 0;

    long lastTimestamp = -1;
    System.out.println("Silences greater than 99th percentile round trip time of " + ninetyNinthPercentileRoundtrip);
    System.out.println("timestamp,duration");
    for (Silence silence : silences) {
      // Only gaps strictly longer than the percentile count. The interval is measured between the
      // start timestamps of consecutive long gaps, so the first long gap adds no interval.
      if (silence.duration > ninetyNinthPercentileRoundtrip) {
        System.out.println(silence.timestamp + "," + silence.duration);

        totalDuration += silence.duration;
        if (lastTimestamp != -1) {
          int interval = (int) (silence.timestamp - lastTimestamp);
          totalInterval += interval;
        }
        lastTimestamp = silence.timestamp;
        count++;
      }
    }
    System.out.println();
    // With no long gaps, count is 0 and both averages print as NaN; with exactly one, the interval
    // average is 0/0 and also prints NaN.
    System.out.println("average duration of long silences: " + (double) totalDuration / count);
    System.out.println("average interval of long silences: " + (double) totalInterval / (count - 1));
    System.out.println();
  }

  private void sortByTimestamp(ArrayList<Silence> silences) {
    Collections.sort(silences, (o1, o2) -> (int) (o1.timestamp - o2.timestamp));
  }

  private int computeNinetyNinthPercentileRoundtrip(ArrayList<Integer> roundTripTimes) {
    // The list is sorted in place before getPercentile reads the 99th percentile from it.
    Collections.sort(roundTripTimes);
    return getPercentile(roundTripTimes, 99).intValue();
  }

  public static void main(String[] args) throws Exception {

    SilenceGtlAnalysisMain silenceMain = new SilenceGtlAnalysisMain();
    // Runs the analysis for a single fixed job number.
    silenceMain.analyze("501719");
  }
}
