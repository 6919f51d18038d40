// Stand-in for the platform's configuration of a screen.
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.widget.WidgetConfig;

public class ScreenWidgetConfig extends WidgetConfig {
}
