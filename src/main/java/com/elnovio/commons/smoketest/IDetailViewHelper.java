package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Reads the layout of detail views.
 */
public interface IDetailViewHelper {

  boolean isTableLayout(PCFElementId id);

  /**
   * Counts rows of the table layout, so pair it with isTableLayout.
   */
  int getNumTableRows(PCFElementId id);
}
