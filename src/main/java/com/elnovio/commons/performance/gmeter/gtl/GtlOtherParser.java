/*
 * Builds a GtlOtherStat from an OTHER line: an elapsed time, a test name and an event name, then
 * all later fields as event data.
 */
package com.elnovio.commons.performance.gmeter.gtl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GtlOtherParser
  implements IGtlStatParser
{
  public IGtlStat parseLine( String[] parts )
  {
    int elapsedTime = Integer.parseInt( parts[1] );
    String testName = parts[2];
    String eventName = parts[3];
    List<String> eventData = new ArrayList<String>();
    // Fields past index 3 are copied, so a four-field line gives empty data.
    eventData.addAll( Arrays.asList( parts ).subList( 4, parts.length ) );

    return new GtlOtherStat( elapsedTime, testName, eventName, eventData );
  }
}
