/*
 * Date assertions built on BaseAssert: ordering against another date, equality ignoring
 * milliseconds, a match on calendar year, month and day, and equality within a millisecond
 * tolerance. The ordering checks format dates in failure messages with the shared pattern; the
 * others print Date.toString output. Calendar-based checks use the default time zone and locale
 * from Calendar.getInstance.
 */
package com.elnovio.testharness.assertion;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateAssert extends BaseAssert<Date, DateAssert> {
  /**
   * The pattern ends in Z, so described dates carry a numeric zone offset.
   */
  public static final SimpleDateFormat DATE_FORMAT_FOR_DESCRIPTION = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

  public DateAssert(Date value) {
    super(value);
  }

  public void isBefore(Date expected) {
    if (!actual.before(expected)) {
      StringBuilder buffer = new StringBuilder("Date expected to be before <");
      buffer = describe(buffer, expected).append("> but was <");
      buffer = describe(buffer, actual).append(">");
      throw fail(buffer.toString());
    }
  }

  public void isNotBefore(Date date) {
    if (actual.before(date)) {
      StringBuilder buffer = new StringBuilder("Date expected to be not before <");
      buffer = describe(buffer, date).append("> but was <");
      buffer = describe(buffer, actual).append(">");
      throw fail(buffer.toString());
    }
  }

  private StringBuilder describe(StringBuilder buffer, Date date) {
    return buffer.append(DATE_FORMAT_FOR_DESCRIPTION.format(date));
  }
  /**
   * Checks whether the actual date has the same value as {@code date} up to the second, i.e. everything less than
   * a second (e.g. milliseconds) is ignored.
   * @param date the date to compare against the actual
   */
  public void isEqualToOnSecond(Date date) {
     this.isNotNull();

     // Milliseconds are truncated, not rounded: 10:00:00.120 and 10:00:00.980 are equal, while
     // 10:00:00.999 and 10:00:01.000 differ.
     Calendar actual = calendarOnSeconds(this.actual);
     Calendar expected = calendarOnSeconds(date);

     if(!actual.equals(expected)) {
       StringBuilder builder = new StringBuilder("Date expected to be on the same second of <");
       builder.append(date).append("> but was <").append(this.actual).append(">");
       throw fail(builder.toString());
    }
  }

  private Calendar calendarOnSeconds(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }

  public void isOnDate(int year, int month, int date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(actual);

    // The month argument is 1-based while Calendar.MONTH is 0-based, so month 3 matches a MONTH
    // field of 2.
    if ((year == calendar.get(Calendar.YEAR))
                    && (month - 1 == calendar.get(Calendar.MONTH))
                    && (date == calendar.get(Calendar.DATE))) {
      return;
    }

    StringBuilder buffer = new StringBuilder("Date expected to be on the date of <").append(year).append("-").append(month).append("-").append(date).append("> but was <")
            .append(actual)
            .append(">");
    throw fail(buffer.toString());
  }

  public void isEqualToWithinTolerance(Date expected, long tolerance) {
    isNotNull();
    // The tolerance is in milliseconds and inclusive: with tolerance 1000, dates 1000 ms apart
    // pass and 1001 ms apart fail.
    if(Math.abs(expected.getTime() - actual().getTime()) > tolerance) {
      // The message shows the accepted range as expected minus and plus the tolerance.
      StringBuilder buffer = new StringBuilder("Date expected to be in the range <")
        .append(new Date(expected.getTime() - tolerance))
        .append("> - <")
        .append(new Date(expected.getTime() + tolerance))
        .append("> but was <").append(actual()).append(">");
      throw fail(buffer.toString());
    }
  }

}
