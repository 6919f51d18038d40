/*
 * Builds a GtlFailureStat from the split fields of a FAILURE line, reading the timestamp, thread
 * info, page name and source by position.
 */
package com.elnovio.commons.performance.gmeter.gtl;

import org.apache.commons.lang.StringUtils;

/**
 * Parse lines of the format with prefix: FAILURE
 */
public class GtlFailureParser
  implements IGtlStatParser
{
  public IGtlStat parseLine( String[] parts )
  {
    long timeStamp = Long.parseLong( parts[1] );
    String info = parts[2];
    String pageName = parts[3];
    String source = parts[4];
    String[] infoParts = StringUtils.split( info, '.' );

    // The info needs at least two dot segments, and the last two become the group and thread
    // number.
    int threadGroup = Integer.parseInt( infoParts[infoParts.length - 2] );
    int threadNumber = Integer.parseInt( infoParts[infoParts.length - 1] );
    return new GtlFailureStat( timeStamp, info, threadGroup, threadNumber, pageName, source );
  }
}
