package com.elnovio.commons.performance.gmeter.gtl;

import java.util.List;

/**
 * Represents a ROUNDTRIP record from the GTL file.  The ROUNDTRIP record represents a single page that
 * was run during the test.  The page has a name, an execution time, and how long it took to transition
 * between the previous page.
 */
public class GtlRoundtripStat
  implements IGtlStat
{
  private List<String>  _paths;
  private String        _threadInfo;
  private int           _threadGroup;
  private int           _threadNumber;
  private int           _loop;
  private long          _timeStamp;
  private int           _waitTime;
  private int           _reqTime;
  private String        _source;

  public GtlRoundtripStat( long timeStamp, String threadInfo, int threadGroup, int threadNumber, int loop, int reqTime,
                           int waitTime, List<String> paths, String source )
  {
    _paths = paths;
    _threadInfo = threadInfo;
    _threadGroup = threadGroup;
    _threadNumber = threadNumber;
    _loop = loop;
    _timeStamp = timeStamp;
    _waitTime = waitTime;
    _reqTime = reqTime;
    _source = source;
  }


  public long getTimeStamp()
  {
    return _timeStamp;
  }

  public String getThreadInfo()
  {
    return _threadInfo;
  }

  public int getThreadGroup()
  {
    return _threadGroup;
  }

  public int getThreadNumber()
  {
    return _threadNumber;
  }

  public int getLoop()
  {
    return _loop;
  }

  public int getWaitTime()
  {
    return _waitTime;
  }

  public int getReqTime()
  {
    return _reqTime;
  }

  public List<String> getPaths()
  {
    return _paths;
  }

  public String getTestName()
  {
    return _paths.get( 0 );
  }

  public List<String> getBranches()
  {
    // A view onto the stored list between the test name and page name; empty when there are no
    // branches.
    return _paths.subList( 1, _paths.size() - 1 );
  }

  public String getPageName()
  {
    // With no branches the list still has two entries, so this and getTestName read different
    // elements.
    return _paths.get( _paths.size() - 1 );
  }

  public String getSource()
  {
    return _source;
  }
}
