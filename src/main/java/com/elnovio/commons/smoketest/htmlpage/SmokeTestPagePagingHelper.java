/*
 * Reads and drives the paging control of an iterator on the page. Each public method fetches a
 * SmokeTestIteratorPagingWidget by id through getPagingWidget and reads or sets one property on
 * it. That lookup uses the page's getWidget rather than the Optional findWidget, so unlike the
 * messages helper there is no empty fallback value. Setting the current page also hands the page
 * to the widget so it can apply the change.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.IPagingHelper;

import gw.smoketest.platform.web.PCFElementId;

/** Paging helper for the "new" PCF engine, which reads data from HTML */
public class SmokeTestPagePagingHelper extends AbstractSmokeTestPageHelper implements IPagingHelper
{
  public SmokeTestPagePagingHelper( SmokeTestPage page )
  {
    super( page );
  }

  public String getPagingValue( PCFElementId id )
  {
    return getPagingWidget( id ).getCurrentPage();
  }

  public void setPagingValue( PCFElementId id, String value )
  {
    getPagingWidget( id ).setCurrentPage( getPage(), value );
  }

  public int getNumPages( PCFElementId id )
  {
    return getPagingWidget( id ).getNumPages();
  }

  public boolean isDisabled( PCFElementId id )
  {
    return getPagingWidget( id ).isDisabled();
  }

  public int getNumLVElements( PCFElementId id )
  {
    // The element count is the widget's total entry count as the widget reports it.
    return getPagingWidget( id ).getTotalEntryCount();
  }

  private SmokeTestIteratorPagingWidget getPagingWidget( PCFElementId id )
  {
    return getPage().getWidget( id, SmokeTestIteratorPagingWidget.class );
  }
}
