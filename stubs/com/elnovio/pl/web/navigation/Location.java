// Stand-in for the platform's location of the web UI (a page, popup or wizard step).
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.navigation.screen.ScreenWidget;

import gw.pl.persistence.core.Bundle;

public interface Location {
  String getId();

  EditController getEditController();

  Bundle getBundle();

  Destination getDestination();

  Destination getDestinationForBrowserHistory();

  ScreenWidget getScreen();

  boolean isInEditMode();

  void enter();

  void leave();
}
