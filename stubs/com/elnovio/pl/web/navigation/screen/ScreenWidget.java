// Stand-in for the platform's screen: the widget that holds a location's content.
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.widget.Widget;

public class ScreenWidget extends Widget {
  public ScreenWidget(ScreenWidgetConfig config) {
    super(config);
  }
}
