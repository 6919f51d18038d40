/*
 * Builds BusinessWeek test entities through a chained builder in which every setter records a
 * property value and returns the builder. The constructor seeds a unique name, Saturday as the
 * week end and a fixed demarcation time. Each weekday has a pair of methods: one sets its
 * business-day flag with start and end times, and the other clears the flag and nulls both times.
 * withBusinessDays drives those pairs for a whole week through BusinessDayBuilder. The zone
 * methods add BusinessWeekZone child builders as array elements and switch off the
 * applies-to-all-zones flag.
 */
package gw.api.databuilder;

import entity.BusinessWeek;
import entity.Zone;

import gw.api.util.DateTestUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import typekey.Country;
import typekey.Weekdays;
import typekey.ZoneType;

public class BusinessWeekBuilder extends DataBuilder<BusinessWeek, BusinessWeekBuilder> {

  /**
   * Each new builder draws a fresh key from UniqueKeyGenerator, so two weeks built in the same run
   * get different names.
   */
  public BusinessWeekBuilder() {
    super(BusinessWeek.TYPE.get());
    withName("BusinessWeek " + UniqueKeyGenerator.get().nextKey());
    withWeekEnd(Weekdays.TC_SATURDAY.get());
    withDemarcation(DateTestUtil.date(2009, 1, 1, 0));
  }

  public BusinessWeekBuilder withName(String name) {
    set(BusinessWeek.NAME_PROP.get(), name);
    // The name is stored both as the plain value and for every language, so a localized read gives
    // the same text as the default one.
    setForAllLanguages(BusinessWeek.NAME_PROP.get(), name);
    return this;
  }

  public BusinessWeekBuilder withAppliesToAllZones(boolean appliesToAllZones) {
    set(BusinessWeek.APPLIESTOALLZONES_PROP.get(), appliesToAllZones);
    return this;
  }

  /**
   * Any added zone sets applies-to-all-zones to false. Calling withAppliesToAllZones(true)
   * afterwards would set the flag back while the zone stays in the array, so call order matters
   * here.
   */
  public BusinessWeekBuilder withZone(String zoneCode, ZoneType zoneType, Country country) {
    BusinessWeekZoneBuilder businessWeekZoneBuilder = new BusinessWeekZoneBuilder().withCode(zoneCode).withZoneType(zoneType).withCountry(country);
    this.addArrayElement(BusinessWeek.BUSINESSWEEKZONES_PROP.get(),  businessWeekZoneBuilder);
    withAppliesToAllZones(false);
    return this;
  }

  /**
   * Sets the flag and both times together. The matching NotAsBusinessDay method resets the flag to
   * false and the times to null, and the same pattern repeats for every weekday below.
   */
  public BusinessWeekBuilder withSundayAsBusinessDay(Date startTime, Date endTime) {
    set(BusinessWeek.SUNDAYBUSINESSDAY_PROP.get(), true);
    set(BusinessWeek.SUNDAYBUSINESSSTART_PROP.get(), startTime);
    set(BusinessWeek.SUNDAYBUSINESSEND_PROP.get(), endTime);
    return this;
  }

  public BusinessWeekBuilder withSundayNotAsBusinessDay() {
    set(BusinessWeek.SUNDAYBUSINESSDAY_PROP.get(), false);
    set(BusinessWeek.SUNDAYBUSINESSSTART_PROP.get(), null);
    set(BusinessWeek.SUNDAYBUSINESSEND_PROP.get(), null);
    return this;
  }

  public BusinessWeekBuilder withMondayAsBusinessDay(Date startTime, Date endTime) {
    set(BusinessWeek.MONDAYBUSINESSDAY_PROP.get(), true);
    set(BusinessWeek.MONDAYBUSINESSSTART_PROP.get(), startTime);
    set(BusinessWeek.MONDAYBUSINESSEND_PROP.get(), endTime);
    return this;
  }

  public BusinessWeekBuilder withMondayNotAsBusinessDay() {
    set(BusinessWeek.MONDAYBUSINESSDAY_PROP.get(), false);
    set(BusinessWeek.MONDAYBUSINESSSTART_PROP.get(), null);
    set(BusinessWeek.MONDAYBUSINESSEND_PROP.get(), null);
    return this;
  }

  public BusinessWeekBuilder withTuesdayAsBusinessDay(Date startTime, Date endTime) {
    set(BusinessWeek.TUESDAYBUSINESSDAY_PROP.get(), true);
    set(BusinessWeek.TUESDAYBUSINESSSTART_PROP.get(), startTime);
    set(BusinessWeek.TUESDAYBUSINESSEND_PROP.get(), endTime);
    return this;
  }

  public BusinessWeekBuilder withTuesdayNotAsBusinessDay() {
    set(BusinessWeek.TUESDAYBUSINESSDAY_PROP.get(), false);
    set(BusinessWeek.TUESDAYBUSINESSSTART_PROP.get(), null);
    set(BusinessWeek.TUESDAYBUSINESSEND_PROP.get(), null);
    return this;
  }

  public BusinessWeekBuilder withWednesdayAsBusinessDay(Date startTime, Date endTime) {
    set(BusinessWeek.WEDNESDAYBUSINESSDAY_PROP.get(), true);
    set(BusinessWeek.WEDNESDAYBUSINESSSTART_PROP.get(), startTime);
    set(BusinessWeek.WEDNESDAYBUSINESSEND_PROP.get(), endTime);
    return this;
  }

  public BusinessWeekBuilder withWednesdayNotAsBusinessDay() {
    set(BusinessWeek.WEDNESDAYBUSINESSDAY_PROP.get(), false);
    set(BusinessWeek.WEDNESDAYBUSINESSSTART_PROP.get(), null);
    set(BusinessWeek.WEDNESDAYBUSINESSEND_PROP.get(), null);
    return this;
  }

  public BusinessWeekBuilder withThursdayAsBusinessDay(Date startTime, Date endTime) {
    set(BusinessWeek.THURSDAYBUSINESSDAY_PROP.get(), true);
    set(BusinessWeek.THURSDAYBUSINESSSTART_PROP.get(), startTime);
    set(BusinessWeek.THURSDAYBUSINESSEND_PROP.get(), endTime);
    return this;
  }

  public BusinessWeekBuilder withThursdayNotAsBusinessDay() {
    set(BusinessWeek.THURSDAYBUSINESSDAY_PROP.get(), false);
    set(BusinessWeek.THURSDAYBUSINESSSTART_PROP.get(), null);
    set(BusinessWeek.THURSDAYBUSINESSEND_PROP.get(), null);
    return this;
  }

  public BusinessWeekBuilder withFridayAsBusinessDay(Date startTime, Date endTime) {
    set(BusinessWeek.FRIDAYBUSINESSDAY_PROP.get(), true);
    set(BusinessWeek.FRIDAYBUSINESSSTART_PROP.get(), startTime);
    set(BusinessWeek.FRIDAYBUSINESSEND_PROP.get(), endTime);
    return this;
  }

  public BusinessWeekBuilder withFridayNotAsBusinessDay() {
    set(BusinessWeek.FRIDAYBUSINESSDAY_PROP.get(), false);
    set(BusinessWeek.FRIDAYBUSINESSSTART_PROP.get(), null);
    set(BusinessWeek.FRIDAYBUSINESSEND_PROP.get(), null);
    return this;
  }

  public BusinessWeekBuilder withSaturdayAsBusinessDay(Date startTime, Date endTime) {
    set(BusinessWeek.SATURDAYBUSINESSDAY_PROP.get(), true);
    set(BusinessWeek.SATURDAYBUSINESSSTART_PROP.get(), startTime);
    set(BusinessWeek.SATURDAYBUSINESSEND_PROP.get(), endTime);
    return this;
  }

  public BusinessWeekBuilder withSaturdayNotAsBusinessDay() {
    set(BusinessWeek.SATURDAYBUSINESSDAY_PROP.get(), false);
    set(BusinessWeek.SATURDAYBUSINESSSTART_PROP.get(), null);
    set(BusinessWeek.SATURDAYBUSINESSEND_PROP.get(), null);
    return this;
  }

  /**
   * Stores the demarcation time and overrides the constructor default for this builder.
   */
  public BusinessWeekBuilder withDemarcation(Date demarcationTime) {
    set(BusinessWeek.BUSINESSDAYDEMARCATION_PROP.get(), demarcationTime);
    return this;
  }

  public BusinessWeekBuilder withWeekEnd(Weekdays weekday) {
    set(BusinessWeek.BUSINESSWEEKEND_PROP.get(), weekday);
    return this;
  }

  /**
   * Starts from the set of all Weekdays type keys. Each listed day goes through asBusinessDay and
   * is removed from that set, and each day left over goes through notAsBusinessDay. For example,
   * (MONDAY, FRIDAY) gives two business days and marks the other five as non-business days. An
   * empty argument list marks every day as a non-business day. A duplicate day runs asBusinessDay
   * twice, and its second removal does nothing.
   */
  public BusinessWeekBuilder withBusinessDays(Weekdays... weekdays) {
    Set<Weekdays> set = new HashSet<Weekdays>(Weekdays.TYPE.get().getTypeKeys(false));
    for (Weekdays weekday : weekdays) {
      with(weekday).asBusinessDay();
      set.remove(weekday);
    }

    for (Weekdays weekday : set) {
      with(weekday).notAsBusinessDay();
    }

    return this;
  }

  /**
   * Pairs this builder with one weekday so that withBusinessDays can pick the per-day methods
   * without a switch.
   */
  private BusinessDayBuilder with(Weekdays weekday) {
    return new BusinessDayBuilder(this, weekday);
  }

  /**
   * Copies only the zone's code, type and country into a new child builder; a null zone throws
   * NullPointerException on getCode.
   */
  public BusinessWeekBuilder withZone(Zone zone) {
    return withZone(zone.getCode(), zone.getZoneType(), zone.getCountry());
  }

}
