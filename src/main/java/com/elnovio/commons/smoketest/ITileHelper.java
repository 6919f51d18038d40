package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Checks the parts shown on a tile.
 */
public interface ITileHelper {

  /**
   * Returns a boxed Boolean, unlike the boolean of IPerformanceIndicatorHelper.badgeExists.
   */
  Boolean badgeExists(PCFElementId id);

  Boolean performanceIndicatorRowExists(PCFElementId id);
}
