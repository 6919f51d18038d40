// Stand-in for the platform's navigator: the stacks of locations of the web UI's frames.
package com.elnovio.pl.web.navigation;

public interface Navigator {
  Location go(Destination destination);

  Location push(Location from, Destination destination);

  void goStartLocation(EntryPoint entry);

  Location getCurrentLocation();
}
