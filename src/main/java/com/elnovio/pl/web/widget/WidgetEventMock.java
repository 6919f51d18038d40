/*
 * Widget event whose source is a new WidgetMock with a default config and a false validity flag.
 */
package com.elnovio.pl.web.widget;

public class WidgetEventMock extends WidgetEvent
{
  public WidgetEventMock() {
    super(new WidgetMock(new WidgetConfig(), false));
  }
}
