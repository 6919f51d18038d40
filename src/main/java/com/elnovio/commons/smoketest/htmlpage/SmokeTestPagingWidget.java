package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * Value widget for paging; setting a value fires a paging event on the page.
 */
public class SmokeTestPagingWidget extends SmokeTestSimpleValueWidget
{
  public SmokeTestPagingWidget( Element element )
  {
    super( element );
  }

  /**
   * Overrides normal input setting: records the new page as an event parameter, then fires a
   * paging event on the element.
   */
  @Override
  public void setValue( SmokeTestPage page, String newValue )
  {
    Element pagingElement = getElement();
    // The parameter must be set before firing so the event carries it.
    page.setEventParam( pagingElement.id(), newValue );
    page.fireEvent( pagingElement.id(), "" );
  }
}
