/*
 * Builds one zone configuration element through chained calls, each of which mutates a single Zone
 * created with the builder. Each child node is attached on both sides: added to its parent and
 * given that parent. build returns that same Zone, so repeated calls hand back one shared object.
 */
package gw.api.geodata.zone;

import com.elnovio.pl.domain.geodata.zone.config.AddressZoneValue;
import com.elnovio.pl.domain.geodata.zone.config.Link;
import com.elnovio.pl.domain.geodata.zone.config.Links;
import com.elnovio.pl.domain.geodata.zone.config.Zone;
import com.elnovio.pl.domain.geodata.zone.config.ZoneCode;

/**
 * Utility class for building zone configuration data.
 */
public class ZoneBuilder {
  /**
   * ZoneConfigBuilder attaches this instance under a country's Zones when it builds.
   */
  private final Zone _zone = new Zone();
  /**
   * Created lazily on the first withLink, so a zone without links has no Links child, and every
   * link added later goes under this one container.
   */
  private Links _links = null;

  public ZoneBuilder withCode(String code) {
    _zone.setCode(code);
    return this;
  }

  public ZoneBuilder withFileColumn(int fileColumn) {
    // Numeric settings are stored on the Zone as strings.
    _zone.setFileColumn(String.valueOf(fileColumn));
    return this;
  }

  public ZoneBuilder withRegionMatchOrder(int order) {
    _zone.setRegionMatchOrder(String.valueOf(order));
    return this;
  }

  public ZoneBuilder withGranularity(int granularity) {
    _zone.setGranularity(granularity);
    return this;
  }

  public ZoneBuilder withUnique(boolean unique) {
    _zone.setUnique(unique);
    return this;
  }

  public ZoneBuilder withAddressZoneValue(String expr) {
    AddressZoneValue addressZoneValue = new AddressZoneValue();
    addressZoneValue.addText(expr);
    _zone.addChild(addressZoneValue);
    addressZoneValue.setParent(_zone);
    return this;
  }

  public ZoneBuilder withZoneCode(String expr) {
    ZoneCode zoneCode = new ZoneCode();
    zoneCode.addText(expr);
    _zone.addChild(zoneCode);
    zoneCode.setParent(_zone);
    return this;
  }

  public ZoneBuilder withLink(String toZone) {
    return withLink(toZone, null);
  }

  public ZoneBuilder withLink(String toZone, Integer lookupOrder) {
    if (_links == null) {
      _links = new Links();
      _zone.addChild(_links);
      _links.setParent(_zone);
    }
    Link link = new Link();
    link.setToZone(toZone);
    // A null lookupOrder leaves the attribute unset on the Link.
    if (lookupOrder != null) {
      link.setLookupOrder(lookupOrder.toString());
    }
    _links.addChild(link);
    link.setParent(_links);
    return this;
  }

  public ZoneBuilder withOrgZone(boolean orgZone) {
    _zone.setOrgZone(orgZone);
    return this;
  }

  public Zone build() {
    return _zone;
  }
}
