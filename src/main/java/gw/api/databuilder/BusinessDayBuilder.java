/*
 * Writes one weekday's business-day fields onto a shared BusinessWeekBuilder. The weekday picks
 * which of seven flag, start and end properties to use. The two public methods either mark the day
 * as working with fixed start and end values or clear it. Several day builders can share one week
 * builder, each touching only its own day's three properties.
 */
package gw.api.databuilder;

import entity.BusinessWeek;

import gw.api.util.DateTestUtil;
import gw.entity.IEntityPropertyInfo;

import typekey.Weekdays;

public class BusinessDayBuilder {

  /**
   * Target of every write; the day builder keeps no property values itself.
   */
  private BusinessWeekBuilder _businessWeekBuilder;
  private Weekdays _weekday;

  public BusinessDayBuilder(BusinessWeekBuilder businessWeekBuilder, Weekdays weekday) {
    _businessWeekBuilder = businessWeekBuilder;
    _weekday = weekday;
  }

  /**
   * The flag is looked up first, so an unsupported weekday throws before any of the three
   * properties is written. Start and end come from DateTestUtil.date calls that differ only in the
   * last argument, 8 versus 17.
   */
  public void asBusinessDay() {
    _businessWeekBuilder.set(getDayProperty(), true);
    _businessWeekBuilder.set(getDayStartProperty(), DateTestUtil.date(2008, 9, 22, 8));
    _businessWeekBuilder.set(getDayEndProperty(), DateTestUtil.date(2008, 9, 22, 17));
  }

  /**
   * Writes false and null to the same three properties asBusinessDay fills.
   */
  public void notAsBusinessDay() {
    _businessWeekBuilder.set(getDayProperty(), false);
    _businessWeekBuilder.set(getDayStartProperty(), null);
    _businessWeekBuilder.set(getDayEndProperty(), null);
  }

  /**
   * Maps the weekday to its end property, for example TC_WEDNESDAY to WEDNESDAYBUSINESSEND_PROP.
   * equals is called on each constant, not on _weekday, so a null weekday matches nothing and
   * reaches the UnsupportedOperationException instead of a NullPointerException.
   */
  private IEntityPropertyInfo getDayEndProperty() {
    if (Weekdays.TC_MONDAY.get().equals(_weekday)) {
      return BusinessWeek.MONDAYBUSINESSEND_PROP.get();
    } else if (Weekdays.TC_TUESDAY.get().equals(_weekday)) {
      return BusinessWeek.TUESDAYBUSINESSEND_PROP.get();
    } else if (Weekdays.TC_WEDNESDAY.get().equals(_weekday)) {
      return BusinessWeek.WEDNESDAYBUSINESSEND_PROP.get();
    } else if (Weekdays.TC_THURSDAY.get().equals(_weekday)) {
      return BusinessWeek.THURSDAYBUSINESSEND_PROP.get();
    } else if (Weekdays.TC_FRIDAY.get().equals(_weekday)) {
      return BusinessWeek.FRIDAYBUSINESSEND_PROP.get();
    } else if (Weekdays.TC_SATURDAY.get().equals(_weekday)) {
      return BusinessWeek.SATURDAYBUSINESSEND_PROP.get();
    } else if (Weekdays.TC_SUNDAY.get().equals(_weekday)) {
      return BusinessWeek.SUNDAYBUSINESSEND_PROP.get();
    } else {
      throw new UnsupportedOperationException("cannot find property for " + _weekday);
    }
  }

  /**
   * Same seven-way match as getDayEndProperty, returning the start property; any other weekday
   * throws.
   */
  private IEntityPropertyInfo getDayStartProperty() {
    if (Weekdays.TC_MONDAY.get().equals(_weekday)) {
      return BusinessWeek.MONDAYBUSINESSSTART_PROP.get();
    } else if (Weekdays.TC_TUESDAY.get().equals(_weekday))  {
      return BusinessWeek.TUESDAYBUSINESSSTART_PROP.get();
    } else if (Weekdays.TC_WEDNESDAY.get().equals(_weekday)) {
      return BusinessWeek.WEDNESDAYBUSINESSSTART_PROP.get();
    } else if (Weekdays.TC_THURSDAY.get().equals(_weekday)) {
      return BusinessWeek.THURSDAYBUSINESSSTART_PROP.get();
    } else if (Weekdays.TC_FRIDAY.get().equals(_weekday)) {
      return BusinessWeek.FRIDAYBUSINESSSTART_PROP.get();
    } else if (Weekdays.TC_SATURDAY.get().equals(_weekday)) {
      return BusinessWeek.SATURDAYBUSINESSSTART_PROP.get();
    } else if (Weekdays.TC_SUNDAY.get().equals(_weekday)) {
      return BusinessWeek.SUNDAYBUSINESSSTART_PROP.get();
    } else {
      throw new UnsupportedOperationException("cannot find property for " + _weekday);
    }
  }

  /**
   * Same match for the flag property; keeping all three lookups over the same weekdays keeps a
   * day's three writes together.
   */
  private IEntityPropertyInfo getDayProperty() {
    if (Weekdays.TC_MONDAY.get().equals(_weekday)) {
      return BusinessWeek.MONDAYBUSINESSDAY_PROP.get();
    } else if (Weekdays.TC_TUESDAY.get().equals(_weekday))  {
      return BusinessWeek.TUESDAYBUSINESSDAY_PROP.get();
    } else if (Weekdays.TC_WEDNESDAY.get().equals(_weekday)) {
      return BusinessWeek.WEDNESDAYBUSINESSDAY_PROP.get();
    } else if (Weekdays.TC_THURSDAY.get().equals(_weekday)) {
      return BusinessWeek.THURSDAYBUSINESSDAY_PROP.get();
    } else if (Weekdays.TC_FRIDAY.get().equals(_weekday)) {
      return BusinessWeek.FRIDAYBUSINESSDAY_PROP.get();
    } else if (Weekdays.TC_SATURDAY.get().equals(_weekday)) {
      return BusinessWeek.SATURDAYBUSINESSDAY_PROP.get();
    } else if (Weekdays.TC_SUNDAY.get().equals(_weekday)) {
      return BusinessWeek.SUNDAYBUSINESSDAY_PROP.get();
    } else {
      throw new UnsupportedOperationException("cannot find property for " + _weekday);
    }
  }

}
