/*
 * Builds a GtlLvStat from an LV line, which has no timestamp, so the thread info sits at index 1.
 */
package com.elnovio.commons.performance.gmeter.gtl;

import org.apache.commons.lang.StringUtils;

/**
 * Parse lines of the format with prefix: LV
 */
public class GtlLvParser
  implements IGtlStatParser
{
  public IGtlStat parseLine( String[] parts )
  {
    String threadInfo = parts[1];
    String pageName = parts[2];
    int rowCount = Integer.parseInt( parts[3] );
    String source = parts[4];
    // The sixth field is optional: with five fields the name is null, and any fields past the
    // sixth are ignored.
    String lvName = parts.length >= 6 ? parts[5] : null;

    String[] infoParts = StringUtils.split( threadInfo, '.' );

    int threadGroup = Integer.parseInt( infoParts[infoParts.length - 2] );
    int threadNumber = Integer.parseInt( infoParts[infoParts.length - 1] );
    return new GtlLvStat( threadInfo, threadGroup, threadNumber, pageName, lvName, rowCount, source );
  }
}
