// Stand-in for the platform's widget of one entry of an iterator.
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.widget.Widget;

public class IteratorEntryWidget extends Widget {
}
