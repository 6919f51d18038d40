/*
 * Answers two presence checks on a tile widget found by id: whether it has a badge and whether it
 * has a performance indicator row. Both fetch the widget through getWidget and forward the call.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.ITileHelper;

import gw.smoketest.platform.web.PCFElementId;

/** Tile helper for the "new" PCF engine, which reads data from HTML */
public class SmokeTestPageTileHelper extends AbstractSmokeTestPageHelper implements ITileHelper
{
  public SmokeTestPageTileHelper( SmokeTestPage page )
  {
    super( page );
  }

  public Boolean badgeExists( PCFElementId id )
  {
    return getWidget( id ).badgeExists();
  }

  public Boolean performanceIndicatorRowExists( PCFElementId id )
  {
    return getWidget( id ).performanceIndicatorRowExists();
  }

  private SmokeTestTileWidget getWidget( PCFElementId id )
  {
    return getPage().getWidget( id, SmokeTestTileWidget.class );
  }
}
