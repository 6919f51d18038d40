/*
 * Reads a badge's text and tests its background color, with the badge addressed by element id.
 */
package com.elnovio.commons.smoketest;

import gw.api.web.color.GWColor;
import gw.smoketest.platform.web.PCFElementId;

/**
 * Reads badge widgets.
 */
public interface IBadgeHelper {

  String getText(PCFElementId id);

  boolean hasBackgroundColor(PCFElementId id, GWColor color);
}
