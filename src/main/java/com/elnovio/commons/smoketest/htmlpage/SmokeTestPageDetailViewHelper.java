/*
 * Answers layout questions about a detail view widget, namely whether it uses table layout and how
 * many table rows it has, each call resolving the id through the page's getWidget, which throws
 * when the widget is absent.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.commons.smoketest.IDetailViewHelper;

import gw.smoketest.platform.web.PCFElementId;

public class SmokeTestPageDetailViewHelper extends AbstractSmokeTestPageHelper implements IDetailViewHelper {

  public SmokeTestPageDetailViewHelper(SmokeTestPage page) {
    super(page);
  }

  @Override
  public boolean isTableLayout(PCFElementId id) {
    return getWidget(id).isTableLayoutDV();
  }

  @Override
  public int getNumTableRows(PCFElementId id) {
    return getWidget(id).getNumTableRows();
  }

  private SmokeTestDetailViewWidget getWidget(PCFElementId id) {
    return getPage().getWidget(id, SmokeTestDetailViewWidget.class);
  }
}
