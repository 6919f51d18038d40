/*
 * Picker listener for tests that remembers whether onPick ran and the last value passed, and
 * reports that it handles picks.
 */
package com.elnovio.pl.web.navigation;

public class PickerListenerMock implements PickerListener
{
  /**
   * A later pick overwrites the stored value; picking null still sets the flag.
   */
  public void onPick( Object value )
  {
    _onPickCalled = true;
    _picked = value;
  }

  public boolean isOnPickCalled()
  {
    return _onPickCalled;
  }

  public Object getPicked()
  {
    return _picked;
  }

  public boolean hasOnPick()
  {
    return true;
  }

  private boolean _onPickCalled = false;
  private Object _picked = null;
}
