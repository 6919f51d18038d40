package com.elnovio.commons.performance.gmeter.gtl;

/**
 * Represents a FAILURE from the GMeter log.  The FAILURE record can be used to store arbitrary client side results.
 * One example of this is to determine if a page failed to execute.
 */
public class GtlFailureStat
  implements IGtlStat
{
  private long _timeStamp;
  private String _threadInfo;
  private int    _threadGroup;
  private int    _threadNumber;
  private String _pageName;
  private String _source;

  /**
   * The caller supplies group and number already derived from threadInfo.
   */
  public GtlFailureStat( long timeStamp, String threadInfo, int threadGroup, int threadNumber, String pageName,
                         String source )
  {
    _timeStamp = timeStamp;
    _threadInfo = threadInfo;
    _threadGroup = threadGroup;
    _threadNumber = threadNumber;
    _pageName = pageName;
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

  public String getPageName()
  {
    return _pageName;
  }

  public String getSource()
  {
    return _source;
  }
}
