// Stand-in for the platform's link of a zone to another zone in the zone configuration.
package com.elnovio.pl.domain.geodata.zone.config;

import gw.xml.parser2.BaseAbstractNode;

public class Link extends BaseAbstractNode {
  private String _toZone;
  private String _lookupOrder;

  public String getToZone() {
    return _toZone;
  }

  public void setToZone(String toZone) {
    _toZone = toZone;
  }

  public String getLookupOrder() {
    return _lookupOrder;
  }

  public void setLookupOrder(String lookupOrder) {
    _lookupOrder = lookupOrder;
  }
}
