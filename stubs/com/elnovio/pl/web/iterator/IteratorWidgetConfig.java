// Stand-in for the platform's configuration of an iterator widget.
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.widget.WidgetConfig;

public class IteratorWidgetConfig extends WidgetConfig {
}
