// Stand-in for the platform's entry point of the web UI (a URL that leads to a destination).
package com.elnovio.pl.web.navigation;

public interface EntryPoint {
  Destination getDestination();
}
