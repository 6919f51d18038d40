/*
 * Holds the values of one LV record: the thread info with its parsed group and thread number, the
 * page name, an optional name, a row count and the source.
 */
package com.elnovio.commons.performance.gmeter.gtl;

/**
 * Represents a LV record from the GMeter log.
 */
public class GtlLvStat
  implements IGtlStat
{
  private String _threadInfo;
  private int _threadGroup;
  private int _threadNumber;
  private String _pageName;
  /**
   * Null when the LV line had no sixth field.
   */
  private String _lvName;
  private int _rowCount;
  private String _source;

  public GtlLvStat( String threadInfo, int threadGroup, int threadNumber, String pageName, String lvName, int rowCount,
                    String source )
  {
    _threadInfo = threadInfo;
    _threadGroup = threadGroup;
    _threadNumber = threadNumber;
    _pageName = pageName;
    _lvName = lvName;
    _rowCount = rowCount;
    _source = source;
  }


  /**
   * LV records carry no timestamp, so this always returns -1. Callers that compare or sort by time
   * must allow for it.
   */
  public long getTimeStamp()
  {
    return -1;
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

  public String getLvName()
  {
    return _lvName;
  }

  public int getRowCount()
  {
    return _rowCount;
  }

  public String getSource()
  {
    return _source;
  }
}
