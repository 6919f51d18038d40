// Stand-in for the platform's configuration of a verbatim (label) widget.
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.widget.WidgetConfig;

public class VerbatimWidgetConfig extends WidgetConfig {
}
