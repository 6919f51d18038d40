/*
 * Adds picker checks to the value helper, so picker fields get the inherited value get and set
 * plus two visibility tests. The tests report whether the picker button or the clear button is
 * present in the widget's HTML.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.IPickerHelper;

import gw.smoketest.platform.web.PCFElementId;

/** Picker helper for the "new" PCF engine, which reads data from HTML */
public class SmokeTestPagePickerHelper extends SmokeTestPageValueHelper implements IPickerHelper
{
  public SmokeTestPagePickerHelper( SmokeTestPage page )
  {
    super( page );
  }

  public boolean isPickerVisible( PCFElementId id )
  {
    return getWidget( id ).isPickerVisible();
  }

  public boolean isClearVisible( PCFElementId id )
  {
    return getWidget( id ).isClearVisible();
  }

  private SmokeTestPickerWidget getWidget( PCFElementId id )
  {
    return getPage().getWidget( id, SmokeTestPickerWidget.class );
  }
}
