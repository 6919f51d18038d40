/*
 * Static helper that returns a drilldown context's data range as IteratorData; a null context
 * causes a NullPointerException.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.iterator.data.IteratorData;

public class DrilldownContextUtil
{
  public static IteratorData getDrilldownContextData( DrilldownContext ctx )
  {
    return ctx.getDataRange();
  }
}
