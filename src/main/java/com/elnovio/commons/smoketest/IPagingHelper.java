package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Drives the paging control of a list view.
 */
public interface IPagingHelper {

  String getPagingValue(PCFElementId id);

  void setPagingValue(PCFElementId id, String value);

  /**
   * Counts pages, while getNumLVElements counts list view elements.
   */
  int getNumPages(PCFElementId id);

  boolean isDisabled(PCFElementId id);

  int getNumLVElements(PCFElementId id);
}
