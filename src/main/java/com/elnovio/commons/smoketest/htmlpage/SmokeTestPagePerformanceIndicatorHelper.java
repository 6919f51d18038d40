/*
 * Answers questions about a performance indicator widget found by id: its value text, its colour,
 * its badge, its label and the label's width style. Each method fetches the widget with the page's
 * getWidget and forwards the call, with no empty fallback. Only clickLabel passes the page,
 * because the click fires an event on it.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.IPerformanceIndicatorHelper;

import gw.api.web.color.GWColor;
import gw.smoketest.platform.web.PCFElementId;

/** Performance indicator helper for the "new" PCF engine, which reads data from HTML */
public class SmokeTestPagePerformanceIndicatorHelper extends AbstractSmokeTestPageHelper implements IPerformanceIndicatorHelper
{
  public SmokeTestPagePerformanceIndicatorHelper( SmokeTestPage page )
  {
    super( page );
  }

  public String getValue( PCFElementId id )
  {
    return getWidget( id ).getValue();
  }

  public boolean hasColor( PCFElementId id, GWColor color )
  {
    return getWidget( id ).hasColor( color );
  }

  public boolean badgeExists( PCFElementId id )
  {
    return getWidget( id ).badgeExists();
  }

  public String getLabelText( PCFElementId id )
  {
    return getWidget( id ).getLabelText();
  }

  public void clickLabel( PCFElementId id )
  {
    getWidget( id ).clickLabel( getPage() );
  }

  public boolean hasCustomMaxLabelWidth( PCFElementId id, String maxWidthToCheck )
  {
    // maxWidthToCheck is matched as text inside the label's inline style, so it must include its
    // unit, e.g. "200px".
    return getWidget( id ).hasCustomMaxLabelWidth( maxWidthToCheck );
  }

  private SmokeTestPerformanceIndicatorWidget getWidget( PCFElementId id )
  {
    return getPage().getWidget( id, SmokeTestPerformanceIndicatorWidget.class );
  }
}
