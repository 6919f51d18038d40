// Stand-in for the platform's group of locations (tabs of a section); leave runs onLeave.
package com.elnovio.pl.web.navigation;

public class LocationGroup {
  private final LocationGroupConfig _config;

  public LocationGroup(LocationGroupConfig config) {
    _config = config;
  }

  public boolean isAutosaveable() {
    return _config.isAutosaveable();
  }

  public void leave() {
    onLeave();
  }

  protected void onLeave() {
  }
}
