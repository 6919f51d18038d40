/*
 * Reads one job's roundtrip records twice. The first pass keeps records inside a window that opens
 * 5 minutes after the first record and lasts the job length minus 10 minutes. It prints one CSV
 * line of count, mean, percentiles and requests per second. The second pass collects in-window
 * records slower than that 99th percentile and sorts them by action, page and time. A single scan
 * over that order counts them per action and per page, then prints actions by descending count,
 * each followed by its pages.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.gtl.GtlRoundtripStat;

import gw.pl.util.StaticInt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TightGtlAnalysisMain extends AbstractGtlAnalysis
{
  private TightGtlAnalysisMain()
  {
  }

  private void analyze( int jobLengthInSeconds, String ... jobNumbers ) throws IOException
  {
    System.out.println( "total,mean,50%,90%,99%,reqs/s" );
    for( String jobNumber: jobNumbers )
    {
      analyze( jobLengthInSeconds, jobNumber );
    }
  }

  private void analyze( int jobLengthInSeconds, String jobNumber ) throws IOException
  {
    int RAMP_UP = 5 * 60;
    int RAMP_DOWN = 5 * 60;
    final int startOffsetInMillis = RAMP_UP * 1000;
    // With 3600 s this gives 3600 - 600 = 3000 measured seconds; the window spans 3,000,000 ms
    // starting after the ramp-up, and that length is used for both the filter and reqs/s.
    int measuredJobLengthInSeconds = jobLengthInSeconds - (RAMP_DOWN + RAMP_UP);
    final int jobLengthInMillis = measuredJobLengthInSeconds * 1000;
    final long[] total = new long[] {0};
    final List<Integer> roundTripTimes = new ArrayList<Integer>( 200000 );

    analyze( jobNumber, new GtlFileOperationSupport()
    {
      private long _startTime = -1;

      @Override
      public void processRoundtrip( GtlRoundtripStat stat )
      {
        // The first record only fixes the start time and is never counted. Both window bounds are
        // strict, so a record exactly on either edge is dropped.
        if( _startTime == -1 )
        {
          _startTime = stat.getTimeStamp();
        }
        else if( stat.getTimeStamp() > (_startTime + startOffsetInMillis) &&
                 stat.getTimeStamp() < (_startTime + startOffsetInMillis + jobLengthInMillis) )
        {
          total[0] += stat.getReqTime();
          roundTripTimes.add( StaticInt.get( stat.getReqTime() ) );
        }
      }
    } );
    Collections.sort( roundTripTimes );

    // The threshold for the second pass is compared with a strict greater-than, so requests equal
    // to this value are not listed as slow.
    int ninetyNinthPercentile = getPercentile( roundTripTimes, 99 ).intValue();

    System.out.println( roundTripTimes.size() + "," + ((double)total[0] / roundTripTimes.size()) + "," +
                        getPercentile( roundTripTimes, 50 ) + "," + getPercentile( roundTripTimes, 90 ) + "," + ninetyNinthPercentile + "," +
                        ((double)roundTripTimes.size() / measuredJobLengthInSeconds) );

    final List<Request> requests = new ArrayList<Request>( roundTripTimes.size() / 100 );

    analyze( jobNumber, new GtlFileOperationSupport()
      {
        // The second pass takes its own start time from the first record it reads and applies the
        // same window test as the first pass.
        private long _startTime = -1;

        @Override
        public void processRoundtrip( GtlRoundtripStat stat )
        {
          if( _startTime == -1 )
          {
            _startTime = stat.getTimeStamp();
          }
          else if( stat.getTimeStamp() > (_startTime + startOffsetInMillis) &&
                   stat.getTimeStamp() < (_startTime + startOffsetInMillis + jobLengthInMillis) &&
                   stat.getReqTime() > ninetyNinthPercentile )
          {
            // The offset is milliseconds since this pass's first record, narrowed to int.
            requests.add( new Request( stat.getTestName(), stat.getPageName(), (int)(stat.getTimeStamp() - _startTime) ) );
          }
        }
      } );

    System.out.println( "* Request counts *" );

    // Sorting puts equal action names next to each other, and equal page names next to each other
    // within an action, which the run-length scan below depends on.
    Collections.sort( requests );
    List<ActionCount> actionCounts = new ArrayList<ActionCount>();
    Map<String, List<PageCount>> pageCountsMap = new HashMap<String, List<PageCount>>();

    List<PageCount> pageCounts = new ArrayList<PageCount>();

    String lastActionName = null;
    String lastPageName = null;
    int countForActionName = 0;
    int countForPageName = 0;
    // Example: sorted (A,p1),(A,p1),(A,p2),(B,p3) yields PageCount(A,p1,2), then (A,p2,1) and
    // ActionCount(A,3) when B arrives. The block after the loop adds (B,p3,1) and
    // ActionCount(B,1).
    for( Request request : requests )
    {
      // Seeding the last names from the first request makes the first comparison match, so that
      // request starts both counts at 1.
      if( lastActionName == null )
      {
        lastActionName = request.actionName;
      }
      if( lastPageName == null )
      {
        lastPageName = request.pageName;
      }
      if( lastActionName.equals( request.actionName ) )
      {
        countForActionName++;
        if( lastPageName.equals( request.pageName ) )
        {
          countForPageName++;
        }
        else
        {
          pageCounts.add( new PageCount( lastActionName, lastPageName, countForPageName ) );
          countForPageName = 1;
          lastPageName = request.pageName;
        }
      }
      else
      {
        // A new action closes the open page run and the action itself and stores that action's
        // page list. Both counts then restart at 1 for the current request.
        pageCounts.add( new PageCount( lastActionName, lastPageName, countForPageName ) );
        pageCountsMap.put( lastActionName, pageCounts );
        pageCounts = new ArrayList<PageCount>();

        actionCounts.add( new ActionCount( lastActionName, countForActionName ) );
        countForActionName = 1;
        countForPageName = 1;
        lastActionName = request.actionName;
        lastPageName = request.pageName;
      }
    }

    // Record the counts of the final action
    if( lastActionName != null )
    {
      pageCounts.add( new PageCount( lastActionName, lastPageName, countForPageName ) );
      pageCountsMap.put( lastActionName, pageCounts );
      actionCounts.add( new ActionCount( lastActionName, countForActionName ) );
    }

    // Orders actions by descending count.
    Collections.sort( actionCounts );

    for( ActionCount actionCount : actionCounts )
    {
      System.out.println( actionCount.actionName + "," + actionCount.actionCount );
    }

    for( ActionCount actionCount : actionCounts )
    {
      // Every ActionCount was added together with a map entry under the same name, and sorting
      // left no duplicate names, so this lookup finds a list.
      pageCounts = pageCountsMap.get( actionCount.actionName );
      System.out.println( "Pages for " + actionCount.actionName );
      Collections.sort( pageCounts );
      for( PageCount pageCount : pageCounts )
      {
        System.out.println( pageCount.pageName + "," + pageCount.actionCount );
      }
    }
    System.out.println( "******\n" );
  }

  private static final class ActionCount implements Comparable<ActionCount>
  {
    public final String actionName;
    public final int actionCount;

    private ActionCount( String actionName, int actionCount )
    {
      this.actionName = actionName;
      this.actionCount = actionCount;
    }

    @Override
    public int compareTo( ActionCount o )
    {
      // Descending order by count. The counts are non-negative, so the subtraction cannot
      // overflow.
      return o.actionCount - this.actionCount;
    }

    @Override
    public boolean equals( Object obj ) { return super.equals( obj ); }
    @Override
    public int hashCode() { return super.hashCode(); }
  }

  private static final class PageCount implements Comparable<PageCount>
  {
    public final String actionName;
    public final String pageName;
    public final int actionCount;

    private PageCount( String actionName, String pageName, int actionCount )
    {
      this.actionName = actionName;
      this.pageName = pageName;
      this.actionCount = actionCount;
    }

    @Override
    public int compareTo( PageCount o )
    {
      // Higher counts come first, and ties fall back to ascending page name.
      int comp = o.actionCount - this.actionCount;
      if( comp == 0 )
      {
        comp = pageName.compareTo( o.pageName );
      }
      return comp;
    }

    @Override
    public boolean equals( Object obj ) { return super.equals( obj ); }
    @Override
    public int hashCode() { return super.hashCode(); }
  }

  private static final class Request implements Comparable<Request>
  {
    public final String actionName;
    public final String pageName;
    public final int timestampOffset;

    private Request( String actionName, String pageName, int timestampOffset )
    {
      this.actionName = actionName;
      this.pageName = pageName;
      this.timestampOffset = timestampOffset;
    }

    @Override
    public String toString()
    {
      return actionName + "," + pageName + "," + timestampOffset;
    }

    @Override
    public int compareTo( Request o )
    {
      int comp = this.actionName.compareTo( o.actionName );
      if( comp == 0 )
      {
        comp = this.pageName.compareTo( o.pageName );
        if( comp == 0 )
        {
          // Within the same action and page, earlier offsets come first.
          comp = this.timestampOffset - o.timestampOffset;
        }
      }
      return comp;
    }

    @Override
    public boolean equals( Object obj ) { return super.equals( obj ); }
    @Override
    public int hashCode() { return super.hashCode(); }
  }

  public static void main( String[] args ) throws Exception
  {
    new TightGtlAnalysisMain().analyze( 3600, "501719" );
  }
}
