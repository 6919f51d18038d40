// Stand-in for the platform's list-detail panel.
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.web.widget.Widget;

public class ListDetailPanelWidget extends Widget {
}
