// Stand-in for the platform's date helpers: the current date from the system clock, second arithmetic, and business
// days (Monday to Friday; the stand-in business calendar has no holidays, so the holiday tag and zone do not matter).
package gw.api.util;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
  /** Now, from the system clock when one is set up. */
  public static Date currentDate() {
    return PLDependencies.getSystemClock() != null ? PLDependencies.getSystemClock().getDateTime() : new Date();
  }

  public static Date addHours(Date date, int hours) {
    return new Date(date.getTime() + hours * 3600000L);
  }

  public static Date addSeconds(Date date, int seconds) {
    return new Date(date.getTime() + seconds * 1000L);
  }

  public static boolean isBusinessDay(Date date, typekey.HolidayTagCode holidayTag, Object zone) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    int day = c.get(Calendar.DAY_OF_WEEK);
    return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
  }

  /** The date the given number of business days later (earlier when negative). */
  public static Date addBusinessDays(Date date, int days, typekey.HolidayTagCode holidayTag, Object zone) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    int step = days < 0 ? -1 : 1;
    for (int left = java.lang.Math.abs(days); left > 0; ) {
      c.add(Calendar.DAY_OF_MONTH, step);
      if (isBusinessDay(c.getTime(), holidayTag, zone)) {
        left--;
      }
    }
    return c.getTime();
  }

  public static int getYear(Date date) {
    return field(date, Calendar.YEAR);
  }

  /** The month, 1 for January. */
  public static int getMonth(Date date) {
    return field(date, Calendar.MONTH) + 1;
  }

  public static int getDayOfMonth(Date date) {
    return field(date, Calendar.DAY_OF_MONTH);
  }

  private static int field(Date date, int field) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    return c.get(field);
  }

  public static Date addDays(Date date, int days) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    c.add(Calendar.DAY_OF_MONTH, days);
    return c.getTime();
  }
}
