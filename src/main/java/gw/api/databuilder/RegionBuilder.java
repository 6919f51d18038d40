/*
 * Builds Region entities, with helpers that register populators to create RegionZone children.
 * Each populator runs later against the Region bean being built. It creates RegionZone rows in
 * that bean's bundle, links them to the region, and adds them to its zone array.
 */
package gw.api.databuilder;

import entity.Region;
import entity.Zone;

import gw.api.databuilder.populator.BeanPopulator;

import typekey.Country;
import typekey.ZoneType;

public class RegionBuilder extends DataBuilder<Region, RegionBuilder> {
  public RegionBuilder() {
    super(Region.TYPE.get());

    }

  public RegionBuilder withZones(final Zone... zones){
    // This populator is keyed by the RegionZones property. Each given Zone has its zone type, code
    // and country copied onto a new RegionZone.
    addPopulator(Region.REGIONZONES_PROP.get(), new BeanPopulator<entity.Region>() {
      @Override
      public void execute(entity.Region bean) {
        for (entity.Zone zone : zones) {
          // The child is created in the region's own bundle, so it is committed together with the
          // region.
          entity.RegionZone regionZone = (entity.RegionZone) bean.getBundle().newBeanInstance(entity.RegionZone.TYPE.get());
          regionZone.setRegion(bean);
          regionZone.setZoneType(zone.getZoneType());
          regionZone.setCode(zone.getCode());
          regionZone.setCountry(zone.getCountry());
          bean.addToRegionZones(regionZone);
        }
      }
    });
    return this;
  }

  public RegionBuilder withZones(final Country country, final ZoneType zt, final String... zoneCodes){
    // The key is the zone type's string form joined to the first code, not the property. Calling
    // with no codes throws ArrayIndexOutOfBoundsException here. Every code gets the same country
    // and zone type.
    addPopulator(zt + (zoneCodes[0]), new BeanPopulator<entity.Region>() {
      @Override
      public void execute(entity.Region bean) {
        for (String code : zoneCodes) {
          entity.RegionZone regionZone = (entity.RegionZone) bean.getBundle().newBeanInstance(entity.RegionZone.TYPE.get());
          regionZone.setRegion(bean);
          regionZone.setZoneType(zt);
          regionZone.setCode(code);
          regionZone.setCountry(country);
          bean.addToRegionZones(regionZone);
        }
      }
    });
    return this;
  }

  public RegionBuilder withName(String name){
    set(Region.NAME_PROP.get(), name);
    return this;
  }

}
