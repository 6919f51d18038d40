/*
 * Reads the text and background color of a badge widget by looking each id up on the page as a
 * SmokeTestBadgeWidget; getWidget throws IllegalArgumentException when the id is missing or
 * resolves to a placeholder.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.IBadgeHelper;

import gw.api.web.color.GWColor;
import gw.smoketest.platform.web.PCFElementId;

public class SmokeTestPageBadgeHelper extends AbstractSmokeTestPageHelper implements IBadgeHelper {

  public SmokeTestPageBadgeHelper(SmokeTestPage page) {
    super(page);
  }

  @Override
  public String getText(PCFElementId id) {
    return getWidget(id).getText();
  }

  @Override
  public boolean hasBackgroundColor(PCFElementId id, GWColor color) {
    return getWidget(id).hasBackgroundColor(color);
  }

  private SmokeTestBadgeWidget getWidget(PCFElementId id) {
    return getPage().getWidget(id, SmokeTestBadgeWidget.class);
  }

}
