/*
 * Answers select and range queries for a range widget found by id. The class does not extend
 * AbstractSmokeTestPageHelper and holds the page itself. Read methods use the Optional findWidget
 * and fall back to fixed values when no widget matches: 0 for the option count, -1 for an index,
 * and the shared empty array for lists. setValues and isOptionWithLabelSelected use getWidget and
 * have no fallback; setValues also passes the page so the widget can apply the selection.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.ISelectHelper;

import gw.smoketest.platform.web.PCFElementId;

import java.util.Optional;

/** Select helper for the "new" PCF engine, which reads data from HTML */
public class SmokeTestPageSelectHelper implements ISelectHelper
{
  /**
   * A zero-length array has no elements to change, so one instance serves every empty result.
   */
  private static final String[] EMPTY_ARRAY = new String[0];

  private final SmokeTestPage _page;

  public SmokeTestPageSelectHelper( SmokeTestPage smokeTestPage )
  {
    _page = smokeTestPage;
  }

  public int getOptionCountInSelect( PCFElementId id )
  {
    return findWidget( id ).map( SmokeTestRangeWidgetBase::getOptionCount ).orElse( 0 );
  }

  public int getSelectOptionIndex( PCFElementId id, String value )
  {
    // -1 is returned when no range widget has this id; any other value comes from the widget's own
    // lookup by option value.
    return findWidget( id ).map( w -> w.getOptionIndexByValue( value ) ).orElse( -1 );
  }

  public int getSelectOptionIndexByLabel( PCFElementId id, String label )
  {
    return findWidget( id ).map( w -> w.getOptionIndexByLabel( label ) ).orElse( -1 );
  }

  public String[] getValues( PCFElementId id )
  {
    return findWidget( id ).map( SmokeTestRangeWidgetBase::getSelectedValues ).orElse( EMPTY_ARRAY );
  }

  public void setValues( PCFElementId id, String[] newValues )
  {
    getWidget( id ).setSelectedValues( _page, newValues );
  }

  public String[] getOptionValuesInSelect( PCFElementId id )
  {
    return findWidget( id ).map( SmokeTestRangeWidgetBase::getOptionValues ).orElse( EMPTY_ARRAY );
  }

  public String[] getOptionLabelsInSelect( PCFElementId id )
  {
    return findWidget( id ).map( SmokeTestRangeWidgetBase::getOptionLabels ).orElse( EMPTY_ARRAY );
  }

  public boolean isOptionWithLabelSelected( PCFElementId id, String label )
  {
    return getWidget( id ).isOptionWithLabelSelected( label );
  }

  private Optional<SmokeTestRangeWidgetBase> findWidget( PCFElementId id )
  {
    return _page.findWidget( id, SmokeTestRangeWidgetBase.class );
  }

  private SmokeTestRangeWidgetBase getWidget( PCFElementId id )
  {
    return _page.getWidget( id, SmokeTestRangeWidgetBase.class );
  }
}
