package com.elnovio.commons.performance.gmeter.gtl;

import java.util.List;

/**
 * Represents a CONTEXT record from the GMeter log.  The CONTEXT record can be used to store arbitrary client side results.
 * One example of this is to take measurements of the JVM heap size at points in the test.
 */
public class GtlContextStat
  implements IGtlStat
{
  private String _threadInfo;
  private long   _timeStamp;
  private int    _threadGroup;
  private int    _threadNumber;
  private int    _loop;
  private int    _reqCount;
  private int    _reqTime;
  private int    _waitTime;
  private String _eventName;
  private List<String> _eventData;
  private String _source;

  /**
   * Stores the eventData list as given, so later changes to that list show through getEventData.
   */
  public GtlContextStat( long timeStamp, String threadInfo, int threadGroup, int threadNumber, int loop, int reqCount,
                         int reqTime, int waitTime, String eventName, List<String> eventData, String source )
  {
    _timeStamp = timeStamp;
    _threadInfo = threadInfo;
    _threadGroup = threadGroup;
    _threadNumber = threadNumber;
    _loop = loop;
    _reqCount = reqCount;
    _reqTime = reqTime;
    _waitTime = waitTime;
    _eventName = eventName;
    _eventData = eventData;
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

  public int getReqCount()
  {
    return _reqCount;
  }

  public int getReqTime()
  {
    return _reqTime;
  }

  public int getWaitTime()
  {
    return _waitTime;
  }

  public String getEventName()
  {
    return _eventName;
  }

  /**
   * Returns the stored list itself, not a copy.
   */
  public List<String> getEventData()
  {
    return _eventData;
  }

  public String getSource()
  {
    return _source;
  }
}
