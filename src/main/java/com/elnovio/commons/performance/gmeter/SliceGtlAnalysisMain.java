/*
 * Splits one job's roundtrip records into consecutive time slices and prints one CSV line per
 * slice: start, end, count, mean, 50th, 90th and 99th percentile request times, and requests per
 * second. Records stream into the callback passed to the inherited analyze(jobNumber, support). A
 * slice closes when a record arrives more than 30 minutes after the slice start. That record
 * becomes the slice's end time and also the first record of the next slice. The running total and
 * timestamps live in one-element arrays because the anonymous class can only capture effectively
 * final locals.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.gtl.GtlRoundtripStat;

import gw.pl.util.StaticInt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SliceGtlAnalysisMain extends AbstractGtlAnalysis
{
  private static final int SLICE_DURATION_MINS = 30;
  /**
   * 30 * 60 * 1000 = 1,800,000 ms, compared against record timestamps in milliseconds.
   */
  private static final int SLICE_DURATION_MILLIS = SLICE_DURATION_MINS * 60 * 1000;

  private SliceGtlAnalysisMain()
  {
  }

  private void analyze( String ... jobNumbers ) throws IOException
  {
    for( String jobNumber: jobNumbers )
    {
      System.out.println( "** " + jobNumber + " **" );
      analyze( jobNumber );
    }
  }

  private void analyze( String jobNumber ) throws IOException
  {
    System.out.println( "start,end,total,mean,50%,90%,99%,reqs/s" );

    final List<Integer> roundTripTimes = new ArrayList<Integer>( 200000 );
    final long[] total = new long[] {0};
    // Index 0 is the current slice start and stays -1 until the first record arrives; index 1 is
    // the timestamp of the latest record.
    final long[] timestamps = new long[] {-1, 0};
    analyze( jobNumber, new GtlFileOperationSupport()
    {
      @Override
      public void processRoundtrip( GtlRoundtripStat stat )
      {
        timestamps[1] = stat.getTimeStamp();
        if( timestamps[0] == -1 )
        {
          timestamps[0] = timestamps[1];
        }
        else if( timestamps[1] > timestamps[0] + SLICE_DURATION_MILLIS )
        {
          // Reset happens before the add below, so the record that crosses the boundary is counted
          // in the new slice, not the one just printed.
          printStatistics( timestamps[0], timestamps[1], roundTripTimes, total[0] );
          roundTripTimes.clear();
          total[0] = 0;
          timestamps[0] = timestamps[1];
        }
        total[0] += stat.getReqTime();
        roundTripTimes.add( StaticInt.get( stat.getReqTime() ) );
      }
    } );

    // Handle remainder

    printStatistics( timestamps[0], timestamps[1], roundTripTimes, total[0] );
  }

  private void printStatistics( long startSlice, long endSlice, List<Integer> roundTripTimes, long total )
  {
    // Sorts the list in place before the percentile lookups; the caller clears it right after
    // printing. Requests per second example: 3600 records over 1,800,000 ms gives 3600 / 1800.0 =
    // 2.0.
    Collections.sort( roundTripTimes );
    System.out.println( new Date( startSlice ) + "," + new Date( endSlice ) + "," + roundTripTimes.size() + "," + ((double)total / roundTripTimes.size()) + "," +
                        getPercentile( roundTripTimes, 50 ) + "," + getPercentile( roundTripTimes, 90 ) + "," + getPercentile( roundTripTimes, 99 ) + "," +
                        (roundTripTimes.size() / ((endSlice - startSlice) / 1000.0)) );
  }

  public static void main( String[] args ) throws Exception
  {
    new SliceGtlAnalysisMain().analyze( "501719" );
  }
}
