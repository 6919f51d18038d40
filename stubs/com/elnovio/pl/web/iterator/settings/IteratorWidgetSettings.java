// Stand-in for the platform's settings of an iterator widget.
package com.elnovio.pl.web.iterator.settings;

public class IteratorWidgetSettings {
  private final Paging _paging;

  public IteratorWidgetSettings(Paging paging) {
    _paging = paging;
  }

  public Paging getPaging() {
    return _paging;
  }
}
