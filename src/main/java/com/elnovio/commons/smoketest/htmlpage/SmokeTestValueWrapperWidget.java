package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * The wrapper around a ValueWidget.
 */
public abstract class SmokeTestValueWrapperWidget extends SmokeTestWidget {

  protected SmokeTestValueWrapperWidget(final Element element) {
    super(element);
  }

  /**
   * @return the label for this value wrapper
   */
  public abstract String getLabel();


  /**
   * whether the wrapper corresponds to a template widget
   */
  public abstract boolean isTemplateWidget();
}
