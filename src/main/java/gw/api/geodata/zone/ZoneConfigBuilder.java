/*
 * Collects ZoneBuilders and data file names per country, then assembles them into one ZoneConfig.
 * build creates one Zones node per country that was used, sets its country code and data file,
 * attaches each builder's Zone beneath it in the order the builders were added, and finally calls
 * validate on the whole configuration.
 */
package gw.api.geodata.zone;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.pl.domain.geodata.zone.config.Zone;
import com.elnovio.pl.domain.geodata.zone.config.ZoneConfig;
import com.elnovio.pl.domain.geodata.zone.config.Zones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import typekey.Country;

/**
 * Utility class for building zone configuration data.
 */
public class ZoneConfigBuilder {

  private final ZoneConfig _config = new ZoneConfig();
  /**
   * A HashMap, so the order of the country Zones nodes in the built config follows its iteration
   * order, not insertion order.
   */
  private final HashMap<Country, ZonesData> _zonesByCountry = Maps.newHashMap();

  public ZoneConfigBuilder withZone(Country country, ZoneBuilder zone) {
    getZonesData(country)._zoneBuilders.add(zone);
    return this;
  }

  public ZoneConfigBuilder withDataFile(Country country, String dataFile) {
    getZonesData(country)._dataFile = dataFile;
    return this;
  }

  /**
   * Creates the country's entry on first use, so withZone and withDataFile can be called in either
   * order.
   */
  private ZonesData getZonesData(Country country) {
    ZonesData data = _zonesByCountry.get(country);
    if (data == null) {
      data = new ZonesData();
      _zonesByCountry.put(country, data);
    }
    return data;
  }

  public ZoneConfig build() {
    for (Map.Entry<Country, ZonesData> entry : _zonesByCountry.entrySet()) {
      final Zones zones = new Zones();
      zones.setCountryCode(entry.getKey().getCode());
      // A country given zones but no withDataFile gets a null data file here.
      zones.setDataFile(entry.getValue()._dataFile);
      _config.addChild(zones);
      zones.setParent(_config);
      for (ZoneBuilder zoneBuilder : entry.getValue()._zoneBuilders) {
        Zone zone = zoneBuilder.build();
        zones.addChild(zone);
        zone.setParent(zones);
      }
    }
    // Runs only after every country and zone is attached, so it checks the complete tree.
    _config.validate();
    return _config;
  }

  /**
   * Holds what was gathered for one country until build runs.
   */
  private static class ZonesData {
    private String _dataFile;
    private final ArrayList<ZoneBuilder> _zoneBuilders = Lists.newArrayList();
  }
}
