/*
 * Web controller mock whose getNavigator returns a supplied navigator instead of the NavigatorMock
 * the base creates with go navigation disallowed.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.navigation.Navigator;

public class PXWebControllerNavigatorMock extends WebControllerMock {
  private Navigator _navigator;

  public PXWebControllerNavigatorMock(Navigator navigator) {
    super(false);
    _navigator = navigator;
  }

  public Navigator getNavigator() {
    return _navigator;
  }


}
