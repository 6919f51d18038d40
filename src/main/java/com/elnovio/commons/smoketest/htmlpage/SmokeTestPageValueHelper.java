/*
 * Generic value access for any widget on the page, found by id through the widget interface that
 * each operation needs. getValue, openMenu, hasMenu and clickEnter use the Optional findWidget and
 * fall back to "", to doing nothing, or to false. The other methods use getWidget without a
 * fallback. hasInitialFocus does not look at widgets at all; it reads the FOCUS client command the
 * page holds.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.IValueHelper;
import com.elnovio.pl.web.render.client.Command;

import gw.smoketest.platform.web.PCFElementId;

import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

public class SmokeTestPageValueHelper extends AbstractSmokeTestPageHelper implements IValueHelper
{
  public SmokeTestPageValueHelper( SmokeTestPage page )
  {
    super( page );
  }

  public String getValue( PCFElementId id )
  {
    // A missing or non-settable widget reads as "".
    return getPage().findWidget( id, ISmokeTestSettableWidget.class ).map( ISmokeTestSettableWidget::getValue ).orElse( "" );
  }

  public void setValue( PCFElementId id, String value )
  {
    ISmokeTestSettableWidget widget = getPage().getWidget( id, ISmokeTestSettableWidget.class );
    // Objects.equals handles nulls. When the value already matches, setValue is not called, so the
    // widget performs no update for an unchanged value.
    if( !Objects.equals( widget.getValue(), value ) )
    {
      widget.setValue( getPage(), value );
    }
  }

  @Override
  public String getLabel( PCFElementId id )
  {
    return getPage().getWidget( id, ISmokeTestValueWidget.class ).getLabel();
  }

  @Override
  public String getIcon( PCFElementId id )
  {
    return getPage().getWidget( id, ISmokeTestValueWidget.class ).getIcon();
  }

  @Override
  public String getAltValue( PCFElementId id )
  {
    return getPage().getWidget( id, ISmokeTestSettableWidget.class ).getAltValue();
  }

  public Boolean hasInitialFocus( PCFElementId id )
  {
    JSONObject focusObj = getPage().getClientCommands().get( Command.FOCUS );
    // False when there is no focus command or the id is null. Otherwise the old-style id is
    // compared with focusId ignoring case, so "Foo:Bar" matches "foo:bar".
    return focusObj != null && id != null && id.getOldStyleId().equalsIgnoreCase( (String)focusObj.get( "focusId" ) );
  }

  public Boolean isEditable( PCFElementId id )
  {
    return getPage().getWidget( id, ISmokeTestEditableWidget.class ).isEditable();
  }

  public Boolean isValueVisible( PCFElementId id )
  {
    return getPage().getWidget( id, ISmokeTestValueContainingWidget.class ).isValueVisible();
  }

  @Override
  public void openMenu( PCFElementId id )
  {
    getPage().findWidget( id, ISmokeTestActionWidget.class ).ifPresent( actionWidget -> actionWidget.openMenu( getPage() ) );
  }

  /**
   * False both when no action widget has this id and when the widget reports no menu.
   */
  public boolean hasMenu( PCFElementId id )
  {
    Optional<ISmokeTestActionWidget> actionWidget = getPage().findWidget( id, ISmokeTestActionWidget.class );
    if( actionWidget.isPresent() )
    {
      return actionWidget.get().hasMenu( getPage() );
    }
    return false;
  }

  public void clickEnter( PCFElementId id )
  {
    // Only quick jump widgets respond; any other widget type with this id is silently skipped.
    getPage().findWidget( id, SmokeTestQuickJumpWidget.class ).ifPresent( w -> w.clickEnter( getPage() ) );
  }
}
