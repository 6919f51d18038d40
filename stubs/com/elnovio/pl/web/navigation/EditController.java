// Stand-in for the platform's edit mode of a location.
package com.elnovio.pl.web.navigation;

public class EditController {
  private boolean _inEditMode;

  public void enter() {
    _inEditMode = true;
  }

  public void leave() {
    _inEditMode = false;
  }

  public boolean isInEditMode() {
    return _inEditMode;
  }
}
