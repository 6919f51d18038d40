/*
 * Tile widget that finds, once at construction, the first badge and the first performance
 * indicator row inside it. The two exists methods report whether each was found.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestTileWidget extends SmokeTestWidget implements ISmokeTestCustomColorWidget {
  private final Element _badge;
  private final Element _performanceIndicatorRow;

  public SmokeTestTileWidget(Element element) {
    super(element);
    _badge = element.select(".gw-BadgeWidget").first();
    _performanceIndicatorRow = element.select(".gw-PerformanceIndicatorRowWidget").first();
  }

  public Boolean badgeExists() {
    return _badge != null;
  }

  public Boolean performanceIndicatorRowExists() {
    return _performanceIndicatorRow != null;
  }
}
