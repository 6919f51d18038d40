package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * Value widget for pickers, which may show a picker button and a clear button.
 */
public class SmokeTestPickerWidget extends SmokeTestSimpleValueWidget
{
  public SmokeTestPickerWidget( Element element )
  {
    super( element );
  }

  public boolean isPickerVisible()
  {
    return hasElementWithClass( "gw-picker-button" );
  }

  public boolean isClearVisible()
  {
    return hasElementWithClass( "gw-picker-clear" );
  }

  /**
   * Checks for presence in the markup only; CSS hiding is not considered.
   */
  private boolean hasElementWithClass( String className )
  {
    return getElement().getElementsByClass( className ).size() > 0;
  }
}
