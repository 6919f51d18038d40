/*
 * Builds a GtlContextStat from the split fields of a CONTEXT line. The first nine fields are read
 * by position, every remaining field becomes context data, and the group and thread number come
 * from the thread info.
 */
package com.elnovio.commons.performance.gmeter.gtl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Parse lines of the format with prefix: CONTEXT
 * CONTEXT,<timestamp>,<infoString>,<loop>,<reqCount>,<reqTime>,<waitTime>,<source>,<context name>,<data1>,...,<dataN>
 */
public class GtlContextParser
  implements IGtlStatParser
{
  public IGtlStat parseLine( String[] parts )
  {
    long timestamp = Long.parseLong( parts[1] );
    String threadInfo = parts[2];
    int loop = Integer.parseInt( parts[3] );
    int reqCount = Integer.parseInt( parts[4] );
    int reqTime = Integer.parseInt( parts[5] );
    int waitTime = Integer.parseInt( parts[6] );
    String source = parts[7];
    String contextName = parts[8];
    List<String> contextData = new ArrayList<String>();
    // Fields from index 9 on are copied into a new list. A line of exactly nine fields gives an
    // empty list, and a shorter line fails earlier on a missing index.
    contextData.addAll( Arrays.asList( parts ).subList( 9, parts.length ) );

    String[] infoParts = StringUtils.split( threadInfo, '.' );

    int threadGroup = Integer.parseInt( infoParts[infoParts.length - 2] );
    int threadNumber = Integer.parseInt( infoParts[infoParts.length - 1] );

    return new GtlContextStat( timestamp, threadInfo, threadGroup, threadNumber, loop, reqCount, reqTime,
                               waitTime, contextName, contextData, source );
  }
}
