/*
 * Creates Zone entities, and ZoneLink entities joining them, in a given bundle. The single-code
 * overloads reuse the code as the name; the array form builds one zone per code and reads each
 * name at the same index. The genZoneLinks overloads link one zone to many, making one link per
 * array element.
 */
package com.elnovio.testharness.datagen;

import entity.Zone;
import entity.ZoneLink;

import gw.pl.persistence.core.Bundle;

import typekey.Country;
import typekey.ZoneType;

public class GenZone extends AbstractDataGen {
  
  public static Zone genZone(Bundle bundle, Country country, ZoneType zoneType, String zoneCode) {
    return genZone(bundle, country, zoneType, zoneCode, zoneCode);
  }
  
  public static Zone[] genZones(Bundle bundle, Country country, ZoneType zoneType, String[] zoneCodes) {
    return genZones(bundle, country, zoneType, zoneCodes, zoneCodes);
  }
  
  public static Zone[] genZones(Bundle bundle, Country country, ZoneType zoneType, String[] zoneNames, String[] zoneCodes) {
    // The array length comes from zoneCodes; zoneNames must be at least as long or the loop throws
    // ArrayIndexOutOfBoundsException.
    Zone[] zones = new Zone[zoneCodes.length];
    for (int i = 0; i < zoneCodes.length; i++) {
      zones[i] = genZone(bundle, country, zoneType, zoneNames[i], zoneCodes[i]);
    }
    return zones;
  }
  
  public static Zone genZone(Bundle bundle, Country country, ZoneType zoneType, String zoneName, String zoneCode) {
    Zone z = new Zone(bundle);
    z.setCountry(country);
    z.setCode(zoneCode);
    z.setZoneType(zoneType);
    z.setName(zoneName);
    return z;
  }
  
  public static ZoneLink genZoneLink(Bundle bundle, Zone zone1, Zone zone2) {
    ZoneLink link = new ZoneLink(bundle);
    link.setZone1(zone1);
    link.setZone2(zone2);
    return link;
  }
  
  public static ZoneLink[] genZoneLinks(Bundle bundle, Zone zone1, Zone[] zone2s) {
    ZoneLink[] links = new ZoneLink[zone2s.length];
    for (int i=0; i<zone2s.length; i++) {
      links[i] = new ZoneLink(bundle);
      links[i].setZone1(zone1);
      links[i].setZone2(zone2s[i]);
    }
    return links;
  }
  
  /**
   * Here the single zone2 argument is stored as zone1 of every link and each array entry as zone2,
   * so in both genZoneLinks overloads the single zone ends up on the zone1 side.
   */
  public static ZoneLink[] genZoneLinks(Bundle bundle, Zone[] zone1s, Zone zone2) {
    ZoneLink[] links = new ZoneLink[zone1s.length];
    for (int i=0; i<zone1s.length; i++) {
      links[i] = new ZoneLink(bundle);
      links[i].setZone1(zone2);
      links[i].setZone2(zone1s[i]);
    }
    return links;
  }

}
