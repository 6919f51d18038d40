package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * Base widget for other input wrapper widgets, representing something which has a label and a value.
 */
public class SmokeTestInputWidget extends SmokeTestValueWrapperWidget {

  private final Element _label;

  protected SmokeTestInputWidget(Element element) {
    super(element);
    // Only the first label inside the element is kept; with none, getLabel returns null.
    _label = findLabel(element);
  }

  @Override
  public String getLabel() {
    return _label != null ? getDisplayTextForElement(_label) : null;
  }

  @Override
  public boolean isTemplateWidget() {
    return getElement().hasClass("gw-TemplateInputWidget");
  }

  private Element findLabel(Element element) {
    return element.getElementsByClass("gw-label").first();
  }
}
