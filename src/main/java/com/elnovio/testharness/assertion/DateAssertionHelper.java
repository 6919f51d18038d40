/*
 * Asserts on a wrapped Date: strict ordering against another date, equality to the second, and a
 * calendar day given as year, month and day. When a check does not hold, it builds a message with
 * the expected and actual dates and passes it to fail.
 */
package com.elnovio.testharness.assertion;

import java.util.Calendar;
import java.util.Date;

public class DateAssertionHelper extends ObjectAssertionHelper<Date, DateAssertionHelper> {
    public DateAssertionHelper(Date value) {
        super(value);
    }

    /**
     * Date.before is strict, so a value equal to expected fails here but passes isNotBefore.
     */
    public void isBefore(Date expected) {
        if (!value().before(expected)) {
            StringBuilder buffer = new StringBuilder("Date expected to be before <");
            buffer = describe(buffer, expected).append("> but was <");
            buffer = describe(buffer, value()).append(">");
            fail(buffer.toString());
        }
    }


    public void isNotBefore(Date date) {
        if (value().before(date)) {
            StringBuilder buffer = new StringBuilder("Date expected to be not before <");
            buffer = describe(buffer, date).append("> but was <");
            buffer = describe(buffer, value()).append(">");
            fail(buffer.toString());
        }
    }

    private StringBuilder describe(StringBuilder buffer, Date date) {
        return buffer.append(date);
    }

    /**
     * Only milliseconds are dropped, so 10:00:05.100 matches 10:00:05.900, but 10:00:05.999 does
     * not match 10:00:06.000.
     */
    public void isEqualToOnSecond(Date date) {
        isNotNull();
        Calendar actual = calendarOnSeconds(_value);
        Calendar expected = calendarOnSeconds(date);
        if (!actual.equals(expected)) {
            StringBuilder builder = new StringBuilder("Date expected to be on the same second of <");
            builder.append(date).append("> but was <").append(_value).append(">");
            fail(builder.toString());
        }
    }

    /**
     * Both calendars come from Calendar.getInstance, so they share the default time zone and
     * settings, which Calendar.equals also compares.
     */
    private Calendar calendarOnSeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The month is 1-based: March is passed as 3 and checked against a Calendar.MONTH value of 2.
     * Fields are read in the default time zone.
     */
    public void isOnDate(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value());

        if (year == calendar.get(Calendar.YEAR) && month - 1 == calendar.get(Calendar.MONTH) && date == calendar.get(Calendar.DAY_OF_MONTH)) {
            return;
        }
        StringBuilder buffer = new StringBuilder("Date expected to be on the date of <");
        buffer.append(year).append("-").append(month).append("-").append(date).append("> but was <").append(_value).append(">");
        fail(buffer.toString());
    }


 
}
