// Stand-in for the platform's navigation target: the id of a location and how to make it.
package com.elnovio.pl.web.navigation;

public interface Destination {
  String getLocationId();

  Location createLocation();
}
