/*
 * Derives statistics from a subclass's request times by copying them into a double array and
 * passing it to Commons Math StatUtils. The percentile argument must lie in (0,100], e.g. 90 for
 * the 90th percentile. An empty list gives NaN for both the percentile and the mean.
 */
package com.elnovio.commons.performance.gmeter;

import java.util.List;

import org.apache.commons.math.stat.StatUtils;

abstract class ScriptResultsBase 
{
  abstract public List<Long> getReqTimes();

  public double getPercentReqTimeMs(double percent)
  {
    List<Long> longs = getReqTimes();
    double[] doubles = new double[longs.size()];
    for (int j = 0; j < longs.size(); j++)
    {
      Long aLong = longs.get(j);
      doubles[j] = aLong;
    }
    return StatUtils.percentile(doubles, percent);
  }

  public double getMeanTimeMs()
  {
    List<Long> longs = getReqTimes();
    double[] doubles = new double[longs.size()];
    for (int j = 0; j < longs.size(); j++)
    {
      Long aLong = longs.get(j);
      doubles[j] = aLong;
    }
    return StatUtils.mean(doubles);
  }
}
