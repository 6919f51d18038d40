/*
 * Records navigation requests for tests and can switch off real navigation. go, push and
 * goStartLocation note their arguments and call the base navigator only when go is enabled;
 * otherwise go builds a LocationMock that returns the requested destination. Tests seed the
 * current frame's location stack directly, and reset clears the recorded state. The current frame
 * id falls back to MAIN when the base lookup fails or returns null.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.navigation.autosave.AutoSaveCache;
import com.elnovio.pl.web.navigation.workspace.Workspace;

public class NavigatorMock extends NavigatorImpl
{
  public NavigatorMock( boolean enableGo, boolean enablePop )
  {
    super( 0 );
    _enableGo = enableGo;
    _enableRemovePopup = enablePop;
  }

  /**
   * Popup removal stays enabled with this constructor.
   */
  public NavigatorMock( boolean enableGo )
  {
    super( 0 );
    _enableGo = enableGo;
    _enableRemovePopup = true;
  }

  /**
   * Clears only the recorded calls; the go and popup switches and the location stack are left as
   * they are.
   */
  public void reset()
  {
    _lastDestinationGoneTo = null;
    _lastLocationGoneTo = null;
    _lastDestinationPushed = null;
    _goStartLocationCalled = false;
    _removePopupCalled = false;
  }

  public boolean isGoStartLocationCalled()
  {
    return _goStartLocationCalled;
  }

  public boolean isRemovePopupCalled()
  {
    return _removePopupCalled;
  }

  public Destination getLastDestinationGoneTo()
  {
    return _lastDestinationGoneTo;
  }

  public Destination getLastDestinationPushed()
  {
    return _lastDestinationPushed;
  }

  /**
   * Empties the current frame and then pushes one location; a null location leaves the frame
   * empty.
   */
  public void setCurrentLocation( Location l )
  {
    getCurrentFrame().clear();
    pushCurrentLocation( l );
  }

  /**
   * Enters the location's edit controller before pushing it; a null location is ignored.
   */
  public void pushCurrentLocation( Location l )
  {
    if ( l != null )
    {
      l.getEditController().enter();
      getCurrentFrame().push( l );
    }
  }

  public void setAutoSaveEntries( AutoSaveCache ase )
  {
    _autoSaveCache = ase;
  }

  public void setWorkspace( Workspace space )
  {
    _workspace = space;
  }

  public void goStartLocation( EntryPoint entry )
  {
    _goStartLocationCalled = true;

    if ( _enableGo )
    {
      super.goStartLocation( entry );
    }
  }

  /**
   * Clears the frame and pushes the elements from first to last, without entering their edit
   * controllers as pushCurrentLocation does.
   */
  public void setLocationStack( Location[] locations )
  {
    getCurrentFrame().clear();
    for ( int i = 0; i < locations.length; i++ )
    {
      Location location = locations[i];
      getCurrentFrame().push( location );
    }
  }

  public Location getLastLocationGoneTo()
  {
    return _lastLocationGoneTo;
  }

  /**
   * The destination is recorded before the branch, so it is kept even if the base go throws. With
   * go disabled, the returned LocationMock uses the destination's location id as its id and
   * reports that destination from getDestination.
   */
  public Location go( Destination destination )
  {
    _lastDestinationGoneTo = destination;
    if ( _enableGo )
    {
      _lastLocationGoneTo = super.go( destination );
    }
    else
    {
      LocationMock locationMock = new LocationMock( destination.getLocationId() == null ? null : destination.getLocationId() );
      locationMock.setDestinationToReturn( destination );
      _lastLocationGoneTo = locationMock;
    }

    return _lastLocationGoneTo;
  }

  /**
   * With go disabled nothing is pushed and null is returned, but the destination is still
   * recorded.
   */
  public Location push( Location from, Destination destination )
  {
    _lastDestinationPushed = destination;
    if ( _enableGo )
    {
      return super.push( from, destination );
    }
    return null;
  }

  /**
   * The flag is set after the optional base call, so it stays false if that call throws.
   */
  void removePopupFromStack( Location popped )
  {
    if ( _enableRemovePopup )
    {
      super.removePopupFromStack( popped );
    }
    _removePopupCalled = true;
  }

  /**
   * Exceptions from the base lookup are ignored, and a failing or null lookup both give
   * FrameId.MAIN.
   */
  protected FrameId getCurrentFrameId()
  {
    FrameId currentFrameId = null;
    try
    {
      currentFrameId = super.getCurrentFrameId();
    }
    catch ( Exception e )
    {
      // ignore
    }
    if ( currentFrameId == null )
    {
      currentFrameId = FrameId.MAIN;
    }
    return currentFrameId;
  }


  private boolean _enableGo;
  private boolean _enableRemovePopup;
  private boolean _goStartLocationCalled;
  private boolean _removePopupCalled;
  /**
   * Protected, so subclasses can read or set the last destination directly.
   */
  protected Destination _lastDestinationGoneTo;
  private Destination _lastDestinationPushed;
  private Location _lastLocationGoneTo;
}
