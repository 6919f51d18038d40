/*
 * Replaces an IteratorWidget's add, remove and pick actions with stubs that only record what
 * happened, so tests can drive code that uses the widget without real entries. Calls to
 * addEntries, addOneEntry and removeEntries set flags that the matching is...Called methods read.
 * onPick stores the picked object for getPicked. The removed entries, checked entry values and
 * iterator data come back as whatever the test set beforehand.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.panel.toolbar.IteratorAddWidget;

import gw.lang.parser.ISymbol;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IteratorWidgetMock extends IteratorWidget
{
  private Number _sumOfValueResult = null;
  private Object _picked;

  public IteratorWidgetMock()
  {
    super( new IteratorWidgetConfig() );
  }
  
  public boolean isAddEnabled()
  {
    return _addEnabled;
  }

  public void setAddEnabled( boolean addEnabled )
  {
    _addEnabled = addEnabled;
  }

  public boolean isRemoveEnabled()
  {
    return _removeEnabled;
  }

  public void setRemoveEnabled( boolean removeEnabled )
  {
    _removeEnabled = removeEnabled;
  }
  
  public void addEntries()
  {
    _addEntriesCalled = true;
  }

  /**
   * Records the call and creates no entry widget, returning null.
   */
  public IteratorEntryWidget addOneEntry()
  {
    _addOneEntryCalled = true;
    return null;
  }

  /**
   * Removes nothing and returns the list given to setRemoveEntries, or the initial empty list.
   */
  public List removeEntries()
  {
    _removeEntriesCalled = true;
    return _removeEntries;
  }

  /**
   * Only remembers the picked object; the add button is ignored and no entry is created, so the
   * result is null.
   */
  public IteratorEntryWidget onPick( Object picked, IteratorAddWidget addButton )
  {
    _picked = picked;
    return null;
  }

  protected void onEnter()
  {
    //nothing for now
  }

  /**
   * Builds settings with a Paging of 1 on the first call and returns that same instance on later
   * calls.
   */
  public IteratorWidgetSettings getSettings()
  {
    if ( _settings == null )
    {
      _settings = new IteratorWidgetSettings( new Paging( 1 ) );
    }
    return _settings;
  }

  public void setSumOfValueResult( Number sumOfValueResult )
  {
    _sumOfValueResult = sumOfValueResult;
  }

  public void setListDetailPanel( ListDetailPanelWidget panel )
  {
    _listDetailPanel = panel;
  }

  public void setRemoveEntries( List list )
  {
    _removeEntries = list;
  }

  public void setAddOneEntrySymbol( ISymbol symbol )
  {
    _addOneEntrySymbol = symbol;
  }

  public ISymbol getAddOneEntrySymbol()
  {
    return _addOneEntrySymbol;
  }

  public boolean isAddEntriesCalled()
  {
    return _addEntriesCalled;
  }

  public boolean isAddOneEntryCalled()
  {
    return _addOneEntryCalled;
  }

  public boolean isRemoveEntriesCalled()
  {
    return _removeEntriesCalled;
  }

  public void refreshEntries()
  {
    //nothing for now
  }

  /**
   * Both start as true, so add and remove report enabled until a test turns them off.
   */
  private boolean _addEnabled = true;
  private boolean _removeEnabled = true;
  private IteratorWidgetSettings _settings;
  private boolean _addEntriesCalled = false;
  private boolean _addOneEntryCalled = false;
  private boolean _removeEntriesCalled = false;
  private ISymbol _addOneEntrySymbol = null;
  /**
   * Starts empty and can be changed, so a test can fill it in place or swap it through
   * setRemoveEntries.
   */
  private List _removeEntries = new LinkedList();
  private List _checkEntriesValues = new ArrayList();

  public Object getPicked()
  {
    return _picked;
  }

  public List getCheckedEntryValues()
  {
    return _checkEntriesValues;
  }

  public void setCheckEntriesValues( List values )
  {
    _checkEntriesValues = values;
  }

  public void setIteratorData( IteratorData iteratorData )
  {
    _iteratorData = iteratorData;
  }

  /**
   * Falls back to the base widget's data when none was set, so setIteratorData(null) restores the
   * default lookup.
   */
  public IteratorData getIteratorData()
  {
    return _iteratorData != null ? _iteratorData : super.getIteratorData();
  }

  /**
   * Package-private, so code in this package can read or set it directly as well as through the
   * setter.
   */
  IteratorData _iteratorData;
}
