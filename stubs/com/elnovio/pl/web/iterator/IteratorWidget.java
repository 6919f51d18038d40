// Stand-in for the platform's iterator widget (a list of entries over iterator data).
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.widget.Widget;

public class IteratorWidget extends Widget {
  protected ListDetailPanelWidget _listDetailPanel;
  private IteratorData _data;

  public IteratorWidget(IteratorWidgetConfig config) {
    super(config);
  }

  public IteratorData getIteratorData() {
    return _data;
  }

  protected void onEnter() {
  }
}
