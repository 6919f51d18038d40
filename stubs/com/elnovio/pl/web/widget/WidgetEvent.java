// Stand-in for the platform's event raised by a widget (a click, a changed value).
package com.elnovio.pl.web.widget;

public class WidgetEvent {
  private final Widget _source;

  public WidgetEvent(Widget source) {
    _source = source;
  }

  public Widget getSource() {
    return _source;
  }
}
