// Stand-in for the platform's web widget: a page element with a configuration; the ids of nested widgets are
// joined with the separator.
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.PCFElement;

public class Widget extends PCFElement<WidgetConfig> {
  public static final String ID_SEPARATOR = "-";

  public Widget() {
    this(new WidgetConfig());
  }

  public Widget(WidgetConfig config) {
    super(config);
  }

  /** Runs before the widget renders; returns whether it is shown. */
  protected boolean onPreRender(boolean visible) {
    return visible;
  }

  public boolean preRender(boolean visible) {
    return onPreRender(visible);
  }

  /** Editable when the parent is (or when no parent says otherwise). */
  public boolean getEditableValue(Boolean inParentEditableValue) {
    return inParentEditableValue == null || inParentEditableValue;
  }
}
