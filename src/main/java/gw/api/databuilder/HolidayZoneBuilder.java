/*
 * Builds a HolidayZone from a zone code, a zone type and a country. HolidayBuilder.withZone fills
 * in all three and appends the builder to a holiday's zones.
 */
package gw.api.databuilder;

import entity.HolidayZone;

import typekey.Country;
import typekey.ZoneType;

public class HolidayZoneBuilder extends DataBuilder<HolidayZone, HolidayZoneBuilder> {

  public HolidayZoneBuilder() {
    super(HolidayZone.TYPE.get());
  }

  public HolidayZoneBuilder withCode(String code) {
    set(HolidayZone.CODE_PROP.get(), code);
    return this;
  }

  public HolidayZoneBuilder withZoneType(ZoneType zoneType) {
    set(HolidayZone.ZONETYPE_PROP.get(), zoneType);
    return this;
  }

  public HolidayZoneBuilder withCountry(Country country) {
    set(HolidayZone.COUNTRY_PROP.get(), country);
    return this;
  }
}
