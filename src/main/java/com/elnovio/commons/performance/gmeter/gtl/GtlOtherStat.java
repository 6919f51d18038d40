/*
 * Holds one OTHER record: its elapsed time, test name, event name and data fields.
 */
package com.elnovio.commons.performance.gmeter.gtl;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GtlOtherStat
  implements IGtlStat
{
  private int _elapsedTime;
  private String _testName;
  private String _eventName;
  private List<String> _eventData;

  public GtlOtherStat( int elapsedTime, String testName, String eventName, List<String> eventData )
  {
    _elapsedTime = elapsedTime;
    _testName = testName;
    _eventName = eventName;
    _eventData = eventData;
  }


  /**
   * OTHER records have neither a timestamp nor thread info, so this returns -1 and getThreadInfo
   * returns null.
   */
  public long getTimeStamp()
  {
    return -1;
  }

  public String getThreadInfo()
  {
    return null;
  }

  public int getElapsedTime()
  {
    return _elapsedTime;
  }

  public String getTestName()
  {
    return _testName;
  }

  public String getEventName()
  {
    return _eventName;
  }

  public List<String> getEventData()
  {
    return _eventData;
  }

  public String getEventRowLabel()
  {
    // Rejoins the data fields with commas, so data [a, b] gives "a,b", the text they had in the
    // line.
    return StringUtils.join( _eventData, ',' );
  }
}
