/*
 * Stands in for a navigation location in tests. It records lifecycle and validation calls, counts
 * commits, and lets tests override the screen, destination, edit mode and pick value. Each
 * overridden getter falls back to the PageMock behaviour when no override is set.
 * initCurrentLocationWithEventSource builds a location, enters it and makes it the navigator's
 * current location.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.page.PageConfig;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidgetMock;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

import gw.lang.parser.ISymbol;

@SuppressWarnings( { "deprecation" } )
@Deprecated
public class LocationMock extends PageMock
{
  public LocationMock()
  {
    this( "LocationMock" );
  }

  public LocationMock( PageConfig config )
  {
    this( config, "LocationMock" );
  }

  public LocationMock( String id )
  {
    super( id );
  }

  public LocationMock( PageConfig config, String id )
  {
    super( config, id );
  }

  // The registered navigator must be a NavigatorMock and the event source a PCFElement, or the
  // casts throw. The mock screen is set before enter(), so getScreen already returns it during
  // entry.
  public static LocationMock initCurrentLocationWithEventSource( SymbolProviderElement eventSource )
  {
    LocationMock location = new LocationMock( "locationMock" );
    location.setScreen( new ScreenWidgetMock() );
    location.add( (PCFElement) eventSource );
    location.enter();
    ( (NavigatorMock) PLDependencies.getNavigator() ).setCurrentLocation( location );
    return location;
  }

  // The flag is set only after the base entry returns, so it stays false if that throws. PageMock
  // keeps its own private flag, which this super call also sets.
  protected void onEnter()
  {
    super.onEnter();
    _onEnterCalled = true;
  }
  
  protected void onLeave()
  {
    super.onLeave();
    _onLeaveCalled = true;
  }

  public void addSymbolToAdd( ISymbol symbol )
  {
    _symbolsToAdd.add( symbol );
  }
  
  // Remembers the bean before delegating, so getLastReloadedBean shows the argument even if the
  // base reload fails.
  public Object loadBeanFromBundle( Object bean )
  {
    _lastReloadedBean = bean;
    return super.loadBeanFromBundle( bean );
  }

  public Object getLastReloadedBean()
  {
    return _lastReloadedBean;
  }

  // Counts every call; with commits disabled it skips the base commit and reports true. For
  // example, two calls while disabled leave a count of 2 and no real commit.
  public boolean commitChanges()
  {
    boolean returnVal = true;
    if ( _enableCommitChanges )
    {
      returnVal = super.commitChanges();
    }
    _commitChangesCount++;
    return returnVal;
  }

  public boolean isOnEnterCalled()
  {
    return _onEnterCalled;
  }

  public boolean isOnLeaveCalled()
  {
    return _onLeaveCalled;
  }

  public int getCommitChangesCount()
  {
    return _commitChangesCount;
  }

  public void setSymbolsToAdd( SymbolSet symbolsToAdd )
  {
    _symbolsToAdd = symbolsToAdd;
  }

  public void setEnableCommitChanges( boolean enableCommitChanges )
  {
    _enableCommitChanges = enableCommitChanges;
  }

  public void setScreen( ScreenWidget screen )
  {
    _screen = screen;
  }

  public void setDestinationToReturn( Destination destinationToReturn )
  {
    _destinationToReturn = destinationToReturn;
  }

  // A destination set here also answers getDestinationForBrowserHistory; with none set, both defer
  // to the base page.
  public Destination getDestination()
  {
    return _destinationToReturn != null ? _destinationToReturn : super.getDestination();
  }

  public Destination getDestinationForBrowserHistory()
  {
    return _destinationToReturn != null ? _destinationToReturn : super.getDestinationForBrowserHistory();
  }

  public ScreenWidget getScreen()
  {
    if ( _screen != null )
    {
      return _screen;
    }
    else
    {
      return super.getScreen();
    }
  }

  // Null means no override, so setInEditMode(null) returns to the base page's answer.
  public boolean isInEditMode()
  {
    return _inEditMode != null ? _inEditMode.booleanValue() : super.isInEditMode();
  }

  public void setInEditMode( Boolean inEditMode )
  {
    _inEditMode = inEditMode;
  }

  // Does no validation: it flags the call and reports the model as valid.
  public boolean reValidateModel()
  {
    _reValidateModelCalled = true;
    return true;
  }

  public boolean isReValidateModelCalled()
  {
    return _reValidateModelCalled;
  }

  public void setPickValue( Object value )
  {
    _pickValue = value;
  }

  public Object getPickValue()
  {
    return _pickValue;
  }

  private ScreenWidget _screen;
  private boolean _onEnterCalled;
  private boolean _onLeaveCalled;
  // setSymbolsToAdd replaces this whole set, so after passing null, addSymbolToAdd throws.
  private SymbolSet _symbolsToAdd = new SymbolSet();
  // Public, so tests can read or change these directly as well as through the methods.
  public int _commitChangesCount = 0;
  public boolean _enableCommitChanges = true;
  public Object _lastReloadedBean;
  private Destination _destinationToReturn;
  private boolean _reValidateModelCalled;
  private Object _pickValue;
  private Boolean _inEditMode;
}
