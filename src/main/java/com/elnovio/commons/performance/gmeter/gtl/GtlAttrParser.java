/*
 * Builds a GtlAttrStat from the split fields of an ATTR line, reading each value by its fixed
 * position.
 */
package com.elnovio.commons.performance.gmeter.gtl;

import org.apache.commons.lang.StringUtils;

public class GtlAttrParser
  implements IGtlStatParser
{
  public IGtlStat parseLine(String[] parts)
  {
    long timeStamp = Long.parseLong(parts[1]);
    String info = parts[2];
    int loop = Integer.parseInt(parts[3]);
    String key = parts[4];
    String val = parts[5];
    String[] infoParts = StringUtils.split(info, '.');

    // Group and thread number are the last two dot segments of the info, so "a.25.27" yields 25
    // and 27.
    int threadGroup = Integer.parseInt(infoParts[infoParts.length-2]);
    int threadNumber = Integer.parseInt(infoParts[infoParts.length-1]);

    return new GtlAttrStat(timeStamp, info, threadGroup, threadNumber, loop, key, val);
  }
}
