/*
 * Answers message queries about a messages widget on the page by looking the widget up by element
 * id and handing each call on to it. Every method goes through getMessagesWidget, an Optional
 * lookup, so a missing widget gives an empty result rather than failing: an empty array,
 * EMPTY_MESSAGES or an empty immutable list. The click method does nothing at all in that case.
 * The page is passed along only for the click, so the widget can act on it.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.collect.ImmutableList;
import com.elnovio.commons.smoketest.IMessagesHelper;

import gw.smoketest.platform.web.PCFElementId;
import gw.smoketest.platform.web.WebMessages;

import java.util.List;
import java.util.Optional;

/** Messages helper for the "new" PCF engine, which reads data from HTML */
public class SmokeTestPageMessagesHelper extends AbstractSmokeTestPageHelper implements IMessagesHelper
{
  public SmokeTestPageMessagesHelper( SmokeTestPage page )
  {
    super( page );
  }

  private Optional<SmokeTestMessagesWidget> getMessagesWidget( PCFElementId id )
  {
    return getPage().findWidget( id, SmokeTestMessagesWidget.class );
  }

  public void clickWebMessageMatchingAction( PCFElementId id, String actionFragment )
  {
    // With no widget for this id the lambda never runs, so nothing is clicked and no error is
    // raised.
    getMessagesWidget( id ).ifPresent( w -> w.clickWebMessageMatchingAction( getPage(), actionFragment ) );
  }

  public String[] getMessageArray( PCFElementId id )
  {
    // orElse takes its argument eagerly, so a fresh zero-length array is built on every call, even
    // when the widget is found.
    return getMessagesWidget( id ).map( SmokeTestMessagesWidget::getMessageArray ).orElse( new String[0] );
  }

  public WebMessages getAllMessages( PCFElementId id )
  {
    return getMessagesWidget( id ).map( SmokeTestMessagesWidget::getAllMessages ).orElse( EMPTY_MESSAGES );
  }

  public WebMessages getMessagesForDestination( PCFElementId id, String destination )
  {
    return getMessagesWidget( id ).map( w -> w.getMessagesForDestination( destination ) ).orElse( EMPTY_MESSAGES );
  }

  public WebMessages getMessagesForSourceType( PCFElementId id, SourceType sourceType )
  {
    return getMessagesWidget( id ).map( w -> w.getMessagesForSourceType( sourceType ) ).orElse( EMPTY_MESSAGES );
  }

  public List<String> getMessageLocations( PCFElementId id )
  {
    // Locations come from the widget's destinations list; getDestinationLabels below reads a
    // separate labels list from the same widget.
    return getMessagesWidget( id ).map( SmokeTestMessagesWidget::getDestinationsList ).orElse( ImmutableList.of() );
  }

  public List<String> getDestinationLabels( PCFElementId id )
  {
    return getMessagesWidget( id ).map( SmokeTestMessagesWidget::getDestinationLabelsList ).orElse( ImmutableList.of() );
  }
}
