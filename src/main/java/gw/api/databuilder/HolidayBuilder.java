/*
 * Builds Holiday beans with a generated name, an occurrence date, and optional zones and tags. The
 * zone and tag methods append child builders as array elements, and adding any zone switches
 * AppliesToAllZones off.
 */
package gw.api.databuilder;

import com.elnovio.pl.system.util.DateTimeUtil;

import entity.Holiday;

import java.util.Date;

import typekey.Country;
import typekey.HolidayTagCode;
import typekey.ZoneType;

public class HolidayBuilder extends DataBuilder<Holiday, HolidayBuilder> {

  /**
   * Static, so names come from one sequence shared by every HolidayBuilder instance.
   */
  private static final SequentialStringGenerator NAME_GENERATOR = new SequentialStringGenerator("Holiday");

  public HolidayBuilder() {
    super(Holiday.TYPE.get());

    // default behavior is to have no tags. this replaces the default initialization with a null
    set(Holiday.HOLIDAYTAGS_PROP.get(), null);
    set(Holiday.NAME_PROP.get(), NAME_GENERATOR);
  }

  public HolidayBuilder withName(String name) {
    set(Holiday.NAME_PROP.get(), name);
    return this;
  }

  /**
   * Arguments go in month, day, year order, passed straight to DateTimeUtil.newDate.
   */
  public HolidayBuilder withDate(int month, int dayOfMonth, int year) {
    return withDate(DateTimeUtil.newDate(month, dayOfMonth, year));
  }

  public HolidayBuilder withDate(Date date) {
    set(Holiday.OCCURRENCEDATE_PROP.get(), date);
    return this;
  }

  /**
   * Each code becomes its own zone with the state and US defaults. With no codes nothing is added
   * and AppliesToAllZones keeps its value.
   */
  public HolidayBuilder withZones(String... zoneCodes) {
    for (String zoneCode : zoneCodes) {
      withZone(zoneCode);
    }
    return this;
  }

  public HolidayBuilder withZone(String zoneCode) {
    // default is state, US
    withZone(zoneCode, ZoneType.getTypeKey("state"), Country.getTypeKey("US"));
    return this;
  }

  public HolidayBuilder withZone(String zoneCode, ZoneType zoneType, Country country) {
    HolidayZoneBuilder holidayZoneBuilder = new HolidayZoneBuilder()
        .withCode(zoneCode)
        .withZoneType(zoneType)
        .withCountry(country);

    addArrayElement(Holiday.HOLIDAYZONES_PROP.get(), holidayZoneBuilder);

    // A holiday given explicit zones is marked as zone-specific. A later applyingToAllZones(true)
    // overrides this.
    applyingToAllZones(false);
    return this;
  }

  /**
   * Appends one HolidayTag element per code, so duplicate codes give duplicate tags.
   */
  public HolidayBuilder withTags(HolidayTagCode... tagCodes) {
    for (HolidayTagCode tagCode : tagCodes) {
      addArrayElement(Holiday.HOLIDAYTAGS_PROP.get(), new HolidayTagBuilder().asTagCode(tagCode));
    }
    return this;
  }

  public HolidayBuilder applyingToAllZones(boolean b) {
    set(Holiday.APPLIESTOALLZONES_PROP.get(), b);
    return this;
  }
}
