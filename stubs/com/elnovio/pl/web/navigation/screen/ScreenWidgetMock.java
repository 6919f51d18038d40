// Stand-in for the platform's test screen.
package com.elnovio.pl.web.navigation.screen;

public class ScreenWidgetMock extends ScreenWidget {
  public ScreenWidgetMock() {
    super(new ScreenWidgetConfig());
  }
}
