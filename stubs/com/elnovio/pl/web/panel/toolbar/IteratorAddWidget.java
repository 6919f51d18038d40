// Stand-in for the platform's add button of an iterator's toolbar.
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.widget.Widget;

public class IteratorAddWidget extends Widget {
}
