// Stand-in for the platform's compiled configuration of a widget.
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.PCFElementConfig;

public class WidgetConfig extends PCFElementConfig {
}
