/*
 * Builds a GtlRoundtripStat from a ROUNDTRIP line, packing the test name, branches and page name
 * into one ordered path list.
 */
package com.elnovio.commons.performance.gmeter.gtl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Parse lines of the format with prefix: ROUNDTRIP
 * ROUNDTRIP,<timestamp>,<infoString>,<loop>,<reqTime>,<waitTime>,<source>,<pageName>[,<branch1>,...,<branchN>]
 * Example:
  ROUNDTRIP,1175986692750,ClaimContacts-NewUsers-verify1.25.27,0,98272,8113,Harmoni,ClaimContacts
 */
public class GtlRoundtripParser
  implements IGtlStatParser
{
  public IGtlStat parseLine( String[] parts )
  {
    long timeStamp = Long.parseLong( parts[1] );
    String info = parts[2];
    int loop = Integer.parseInt( parts[3] );
    int reqTime = Integer.parseInt( parts[4] );
    int waitTime = Integer.parseInt( parts[5] );
    String source = parts[6];
    String pageName = parts[7];

    List<String> branchLabels = new ArrayList<String>();
    // Fields from index 8 on are branch labels. The example has eight fields, so it has none.
    branchLabels.addAll( Arrays.asList( parts ).subList( 8, parts.length ) );

    String[] infoParts = StringUtils.split( info, '.' );
    // The test name is the info without its last two dot segments, so
    // ClaimContacts-NewUsers-verify1.25.27 yields ClaimContacts-NewUsers-verify1, group 25 and
    // thread 27.
    String testName = StringUtils.join( infoParts, '.', 0, infoParts.length - 2 );

    int threadGroup = Integer.parseInt( infoParts[infoParts.length - 2] );
    int threadNumber = Integer.parseInt( infoParts[infoParts.length - 1] );

    // GtlRoundtripStat reads the first path entry as the test name and the last as the page name.
    List<String> paths = new ArrayList<String>();
    paths.add( testName );
    paths.addAll( branchLabels );
    paths.add( pageName );

    return new GtlRoundtripStat( timeStamp, info, threadGroup, threadNumber, loop, reqTime, waitTime, paths, source );
  }
}
