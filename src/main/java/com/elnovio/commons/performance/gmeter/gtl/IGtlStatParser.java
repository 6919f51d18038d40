/*
 * Contract for turning one comma-split GTL line, with its tag at index 0, into a stat.
 */
package com.elnovio.commons.performance.gmeter.gtl;

public interface IGtlStatParser
{
  IGtlStat parseLine( String[] line );
}
