// Stand-in for the platform's verbatim (label) widget.
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.widget.Widget;

public class VerbatimWidget extends Widget {
  public VerbatimWidget(VerbatimWidgetConfig config) {
    super(config);
  }
}
