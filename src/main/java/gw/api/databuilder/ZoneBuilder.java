/*
 * Builds Zone entities for tests. The defaults are the name "Z", and the zone type and country
 * looked up by the type-key codes "state" and "US". Each with-method overwrites one property and
 * returns this.
 */
package gw.api.databuilder;

import entity.Zone;

import typekey.Country;
import typekey.ZoneType;

public class ZoneBuilder extends DataBuilder<Zone, ZoneBuilder> {

  public ZoneBuilder() {
    super(Zone.TYPE.get());

    // Defaults go through the public setters, so a caller's later call on the same property simply
    // replaces them.
    withName("Z");
    withZoneType(ZoneType.getTypeKey("state"));
    withCountry(Country.getTypeKey("US"));
  }

  public ZoneBuilder withCountry(Country typeKey) {
    set(Zone.COUNTRY_PROP.get(), typeKey);
    return this;
  }

  public ZoneBuilder withZoneType(ZoneType typeKey) {
    set(Zone.ZONETYPE_PROP.get(), typeKey);
    return this;
  }

  public ZoneBuilder withCode(String code) {
    set(Zone.CODE_PROP.get(), code);
    return this;
  }

  public ZoneBuilder withName(String name) {
    set(Zone.NAME_PROP.get(), name);
    return this;
  }

  /**
   * Uses one string for both fields, e.g. "CA" gives code "CA" and name "CA".
   */
  public ZoneBuilder withCodeAndName(String code) {
    withCode(code);
    withName(code);
    return this;
  }

  /**
   * The name is left untouched here, so it stays "Z" unless set separately.
   */
  public ZoneBuilder withZoneKey(String code, Country country, ZoneType type) {
    return withCode(code).withCountry(country).withZoneType(type);
  }

}
