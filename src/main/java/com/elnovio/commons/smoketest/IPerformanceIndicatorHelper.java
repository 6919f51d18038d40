/*
 * Queries a performance indicator by element id: its value, color, badge and label, and whether
 * its label width limit matches a given width; clickLabel acts on the page.
 */
package com.elnovio.commons.smoketest;

import gw.api.web.color.GWColor;
import gw.smoketest.platform.web.PCFElementId;

/**
 * Reads performance indicator widgets and clicks their labels.
 */
public interface IPerformanceIndicatorHelper {

  String getValue(PCFElementId id);

  boolean hasColor(PCFElementId id, GWColor color);

  boolean badgeExists(PCFElementId id);

  String getLabelText(PCFElementId id);

  void clickLabel(PCFElementId id);

  boolean hasCustomMaxLabelWidth(PCFElementId id, String maxWidthToCheck);
}
