// Stand-in for the platform's search criteria of geographic zones: the zone type and country to match.
package gw.api.admin;

import typekey.Country;
import typekey.ZoneType;

public class ZoneSearchCriteria {
  private ZoneType _zoneType;
  private Country _country;

  public ZoneType getZoneType() {
    return _zoneType;
  }

  public void setZoneType(ZoneType zoneType) {
    _zoneType = zoneType;
  }

  public Country getCountry() {
    return _country;
  }

  public void setCountry(Country country) {
    _country = country;
  }
}
