package gw.api.util;

import com.elnovio.pl.system.util.DateTimeUtil;

import java.time.Month;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NotNull;

import typekey.HolidayTagCode;

  public class DateTestUtil {

    public static Date ensureBusinessDay(Date date, int increment) {
      // Loops until the date is a business day under the general holiday tag; increment sets the
      // direction of the step.
      while (!DateUtil.isBusinessDay(date, HolidayTagCode.TC_GENERAL.get(), null)) {
        date = DateUtil.addBusinessDays(date, increment, HolidayTagCode.TC_GENERAL.get(), null);
      }
      return date;
    }

  /**
   * Creates {@code Date} instance for a specified date at default time zone
   */
  @NotNull
  public static Date newDateInDefaultTimeZone(int year, @NotNull Month month, int dayOfMonth) {
    return DateTimeUtil.newDateInDefaultTimeZone(year, month, dayOfMonth);
  }

  /**
   * Creates {@code Date} instance for a specified date and time at default time zone.
   */
  @NotNull
  public static Date newDateInDefaultTimeZone(int year, @NotNull Month month, int dayOfMonth, int hours, int minutes) {
    return DateTimeUtil.newDateInDefaultTimeZone(year, month, dayOfMonth, hours, minutes);
  }

  /**
   * Use {@link #newDateInDefaultTimeZone(int, Month, int)} method for creating {@code Date} instances
   * Creates a date.
   */
  @Deprecated
  public static Date date(int year, int month, int date) {
    return date(year, month, date, 0);
  }

  /**
   * Use {@link #newDateInDefaultTimeZone(int, Month, int, int, int)} method for creating {@code Date} instances
   * Creates a date.
   */
  @Deprecated
  public static Date date(int year, int month, int date, int hours) {
    // The year is offset by 1900 as in java.util.Date, and month is zero based, so date(110, 0, 5)
    // is 5 January 2010 at midnight.
    return new GregorianCalendar(year + 1900, month, date, hours, 0, 0).getTime();
  }

}
