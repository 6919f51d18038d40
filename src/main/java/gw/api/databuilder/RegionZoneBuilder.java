/*
 * Builder for RegionZone entities, bound to the RegionZone type, with no setters of its own.
 */
package gw.api.databuilder;

import entity.RegionZone;

public class RegionZoneBuilder extends DataBuilder<RegionZone, RegionZoneBuilder> {
  public RegionZoneBuilder() {
    super(RegionZone.TYPE.get());

    }

}
