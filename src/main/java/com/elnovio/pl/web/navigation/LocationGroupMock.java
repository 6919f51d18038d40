/*
 * Gives tests a location group that can be made to fail on leave. After setThrowOnLeave(true),
 * onLeave throws LocationGroupLeaveException before the base leave logic runs, and the group also
 * reports itself as not autosaveable.
 */
package com.elnovio.pl.web.navigation;

public class LocationGroupMock extends LocationGroup
{
  public LocationGroupMock()
  {
    super( new LocationGroupConfig() );
  }

  public LocationGroupMock( LocationGroupConfig config )
  {
    super( config );
  }

  public void setThrowOnLeave( boolean throwOnLeave )
  {
    _throwOnLeave = throwOnLeave;
  }

  public boolean isAutosaveable()
  {
    return !_throwOnLeave && super.isAutosaveable();
  }

  protected void onLeave()
  {
    if ( _throwOnLeave )
    {
      throw new LocationGroupLeaveException();
    }
    super.onLeave();
  }

  private boolean _throwOnLeave;

  /**
   * Unchecked, so it passes up through callers of onLeave without being declared.
   */
  public static class LocationGroupLeaveException extends RuntimeException
  {
  }
}
