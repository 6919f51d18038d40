package com.elnovio.commons.performance.gmeter.gtl;

/**
 * Represents an ATTR record from the GMeter log.  The ATTR record can be used to store arbitrary client side results.
 * One example of this is to determine what special conditions were present in server when running a multi-threaded test.
 */
public class GtlAttrStat
  implements IGtlStat
{
  private long   _timeStamp;
  private String _threadInfo;
  private int    _threadGroup;
  private int    _threadNumber;
  private int    _loop;
  private String _key;
  private String _value;

  /**
   * The thread group and number are passed in already split from threadInfo, so they must agree
   * with it.
   */
  public GtlAttrStat( long timeStamp, String threadInfo, int threadGroup, int threadNumber, int loop, String key, String value )
  {
    _timeStamp = timeStamp;
    _threadInfo = threadInfo;
    _threadGroup = threadGroup;
    _threadNumber = threadNumber;
    _loop = loop;
    _key = key;
    _value = value;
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

  public String getKey()
  {
    return _key;
  }

  public String getValue()
  {
    return _value;
  }
}
