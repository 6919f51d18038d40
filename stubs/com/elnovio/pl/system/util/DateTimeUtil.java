// Stand-in for the platform's DateTimeUtil: day arithmetic on dates in the default time zone.
package com.elnovio.pl.system.util;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateTimeUtil {
  public static Date getNow() {
    return new Date();
  }

  /** The date the given number of days later; with trimTime, at the start of that day. */
  public static Date addDays(Date date, int days, boolean trimTime) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    c.add(Calendar.DAY_OF_MONTH, days);
    if (trimTime) {
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
    }
    return c.getTime();
  }

  public static Difference getDifference(Date from, Date to) {
    return new Difference(to.getTime() - from.getTime());
  }

  /** The time between two dates. */
  public static class Difference {
    private final long _millis;

    Difference(long millis) {
      _millis = millis;
    }

    /** Whole days, negative when the second date is earlier. */
    public int getDays() {
      return (int) TimeUnit.MILLISECONDS.toDays(_millis);
    }
  }

  /** The start of the date's day. */
  public static Date trimToDay(Date date) {
    return addDays(date, 0, true);
  }

  /** Today at the start of the day. */
  public static Date getTodaysDate() {
    return addDays(getNow(), 0, true);
  }

  /** The start of the day; the month counts from 1. */
  public static Date newDate(int month, int dayOfMonth, int year) {
    return newDateInDefaultTimeZone(year, java.time.Month.of(month), dayOfMonth);
  }

  public static Date newDateInDefaultTimeZone(int year, java.time.Month month, int dayOfMonth) {
    return newDateInDefaultTimeZone(year, month, dayOfMonth, 0, 0);
  }

  public static Date newDateInDefaultTimeZone(int year, java.time.Month month, int dayOfMonth, int hours, int minutes) {
    return Date.from(java.time.LocalDateTime.of(year, month, dayOfMonth, hours, minutes).atZone(java.time.ZoneId.systemDefault()).toInstant());
  }
}
