/*
 * Creates Region entities by name, optionally with zones. The string overloads split a
 * comma-separated code list and add one RegionZone per code; the public array overload of setZones
 * instead stores a ZoneSearchCriteria for the country and zone type plus the raw codes on the
 * region. The name-only overload adds no zones at all.
 */
package com.elnovio.testharness.datagen;

import entity.Region;
import entity.RegionZone;

import gw.api.admin.ZoneSearchCriteria;
import gw.pl.persistence.core.Bundle;

import org.apache.commons.lang.StringUtils;

import typekey.Country;
import typekey.ZoneType;

public class GenSimpleRegion extends AbstractDataGen {
  public static Region genSimpleRegion(String name, ZoneType zoneType, String zones, Bundle bundle) {
    // The country defaults to the "US" type key.
    return genSimpleRegion(name, Country.getTypeKey("US"), zoneType, zones, bundle);
  }

  public static Region genSimpleRegion(String name, Bundle bundle) {
    Region region = new Region(bundle);
    region.setName(name);
    return region;
  }

  public static Region genSimpleRegion(String name, Country geography, ZoneType zoneType, String zones, Bundle bundle) {
    Region region = new Region(bundle);
    region.setName(name);
    setZones(region, geography, zoneType, zones);
    return region;
  }

  public static void setZones(Region region, Country country, ZoneType zoneType, String[] zoneCodes) {
    ZoneSearchCriteria searchCriteria = new ZoneSearchCriteria();
    searchCriteria.setZoneType(zoneType);
    searchCriteria.setCountry(country);
    region.setFilterCriteria(searchCriteria);
    region.setZoneCodes(zoneCodes);
  }

  private static void setZones(Region region, Country country, ZoneType zoneType, String zones) {
    // StringUtils.split treats adjacent commas as one separator, so "A,,B" yields the two codes A
    // and B; a null string gives null, which returns early and leaves the region with no zones.
    String[] zoneCodes = StringUtils.split(zones, ',');
    if (zoneCodes == null) {
      return;
    }
    for (String code : zoneCodes) {
      RegionZone rz = new RegionZone(region.getBundle());
      rz.setCountry(country);
      rz.setCode(code);
      rz.setZoneType(zoneType);
      region.addToRegionZones(rz);
    }
  }
}
