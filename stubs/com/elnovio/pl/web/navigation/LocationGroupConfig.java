// Stand-in for the platform's configuration of a location group.
package com.elnovio.pl.web.navigation;

public class LocationGroupConfig {
  private boolean _autosaveable = true;

  public boolean isAutosaveable() {
    return _autosaveable;
  }

  public void setAutosaveable(boolean autosaveable) {
    _autosaveable = autosaveable;
  }
}
