package com.elnovio.commons.performance.gmeter.gtl;

/**
 * Base interface for GTL objects.
 */
public interface IGtlStat
{
  /**
   * Get the timestamp that the in the GTL that the stat occurred.
   *
   * @return The timestamp of the record in the GTL.
   */
  long getTimeStamp();

  /**
   * Get a string that identifies the thread that this stat was taken from.  The format of this field is:
   * [test name].[thread group number].[thread run number]
   *
   * @return The thread info that represents when this stat was run.
   */
  String getThreadInfo();
}
