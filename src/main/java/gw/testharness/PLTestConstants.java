/*
 * Supplies shared java.util.Date values for tests: day constants built with DateTimeUtil.newDate,
 * followed by time constants derived from JAN1_2009 through DateUtil.addHours. Interface fields
 * are implicitly public static final, so any class implementing the interface can use these names
 * unqualified. None of the fields is a compile-time constant, so every newDate and addHours call
 * runs once, when the interface is first initialized, and the resulting objects are then shared by
 * every test that reads them.
 */
package gw.testharness;

import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.util.DateUtil;

/**
 * Contains test constants, like for dates
 */
public interface PLTestConstants {
    // dates
    java.util.Date JAN1_2008 = DateTimeUtil.newDate(1, 1, 2008);

    /**
     * Arguments go to newDate as month, day, year: across this block the first value stays between
     * 1 and 12 while the second climbs as high as 31, and JAN13_2008 passes 13 as the second.
     */
    java.util.Date JAN2_2008 = DateTimeUtil.newDate(1, 2, 2008);

    /**
     * java.util.Date is mutable and each field holds one shared instance, so a test that calls
     * setTime or another setter through a constant changes the value every later reader sees; a
     * test needing a changed value has to work on its own copy.
     */
    java.util.Date JAN3_2008 = DateTimeUtil.newDate(1, 3, 2008);

    java.util.Date JAN4_2008 = DateTimeUtil.newDate(1, 4, 2008);

    java.util.Date JAN5_2008 = DateTimeUtil.newDate(1, 5, 2008);

    java.util.Date JAN6_2008 = DateTimeUtil.newDate(1, 6, 2008);

    java.util.Date JAN7_2008 = DateTimeUtil.newDate(1, 7, 2008);

    java.util.Date JAN8_2008 = DateTimeUtil.newDate(1, 8, 2008);

    java.util.Date JAN9_2008 = DateTimeUtil.newDate(1, 9, 2008);

    /**
     * Each day constant is built from its own literal arguments and reads no other field, so
     * adding, removing or reordering one of these lines leaves the others unchanged.
     */
    java.util.Date JAN10_2008 = DateTimeUtil.newDate(1, 10, 2008);

    java.util.Date JAN11_2008 = DateTimeUtil.newDate(1, 11, 2008);

    java.util.Date JAN12_2008 = DateTimeUtil.newDate(1, 12, 2008);

    /**
     * If any newDate or addHours call in this interface throws, initialization fails: the first
     * access raises ExceptionInInitializerError and later accesses in the same JVM raise
     * NoClassDefFoundError, so one bad argument breaks every test that uses any constant here.
     */
    java.util.Date JAN13_2008 = DateTimeUtil.newDate(1, 13, 2008);

    java.util.Date JAN14_2008 = DateTimeUtil.newDate(1, 14, 2008);

    java.util.Date JAN15_2008 = DateTimeUtil.newDate(1, 15, 2008);

    java.util.Date JAN16_2008 = DateTimeUtil.newDate(1, 16, 2008);

    java.util.Date JAN17_2008 = DateTimeUtil.newDate(1, 17, 2008);

    java.util.Date JAN18_2008 = DateTimeUtil.newDate(1, 18, 2008);

    java.util.Date JAN19_2008 = DateTimeUtil.newDate(1, 19, 2008);

    java.util.Date JAN20_2008 = DateTimeUtil.newDate(1, 20, 2008);

    java.util.Date JAN21_2008 = DateTimeUtil.newDate(1, 21, 2008);

    java.util.Date JAN22_2008 = DateTimeUtil.newDate(1, 22, 2008);

    java.util.Date JAN23_2008 = DateTimeUtil.newDate(1, 23, 2008);

    java.util.Date JAN24_2008 = DateTimeUtil.newDate(1, 24, 2008);

    java.util.Date JAN25_2008 = DateTimeUtil.newDate(1, 25, 2008);

    java.util.Date JAN28_2008 = DateTimeUtil.newDate(1, 28, 2008);

    java.util.Date JAN29_2008 = DateTimeUtil.newDate(1, 29, 2008);

    java.util.Date JAN30_2008 = DateTimeUtil.newDate(1, 30, 2008);

    java.util.Date JAN31_2008 = DateTimeUtil.newDate(1, 31, 2008);

    /**
     * From here the month argument is 2, and the day argument has to stay within that month's
     * length, which is at most 29.
     */
    java.util.Date FEB1_2008 = DateTimeUtil.newDate(2, 1, 2008);

    java.util.Date FEB3_2008 = DateTimeUtil.newDate(2, 3, 2008);

    java.util.Date FEB4_2008 = DateTimeUtil.newDate(2, 4, 2008);

    java.util.Date FEB5_2008 = DateTimeUtil.newDate(2, 5, 2008);

    java.util.Date FEB9_2008 = DateTimeUtil.newDate(2, 9, 2008);

    java.util.Date FEB10_2008 = DateTimeUtil.newDate(2, 10, 2008);

    java.util.Date FEB11_2008 = DateTimeUtil.newDate(2, 11, 2008);

    java.util.Date FEB12_2008 = DateTimeUtil.newDate(2, 12, 2008);

    java.util.Date FEB14_2008 = DateTimeUtil.newDate(2, 14, 2008);

    java.util.Date FEB15_2008 = DateTimeUtil.newDate(2, 15, 2008);

    java.util.Date FEB16_2008 = DateTimeUtil.newDate(2, 16, 2008);

    java.util.Date FEB17_2008 = DateTimeUtil.newDate(2, 17, 2008);

    java.util.Date FEB20_2008 = DateTimeUtil.newDate(2, 20, 2008);

    java.util.Date FEB22_2008 = DateTimeUtil.newDate(2, 22, 2008);

    java.util.Date FEB25_2008 = DateTimeUtil.newDate(2, 25, 2008);

    java.util.Date FEB28_2008 = DateTimeUtil.newDate(2, 28, 2008);

    /**
     * Month 2 with day 29 names a real day only in a leap year, which the year argument here is;
     * the same line with a non-leap year would not.
     */
    java.util.Date FEB29_2008 = DateTimeUtil.newDate(2, 29, 2008);

    java.util.Date MAR1_2008 = DateTimeUtil.newDate(3, 1, 2008);

    java.util.Date MAR2_2008 = DateTimeUtil.newDate(3, 2, 2008);

    java.util.Date MAR3_2008 = DateTimeUtil.newDate(3, 3, 2008);

    java.util.Date MAR4_2008 = DateTimeUtil.newDate(3, 4, 2008);

    java.util.Date MAR5_2008 = DateTimeUtil.newDate(3, 5, 2008);

    java.util.Date MAR9_2008 = DateTimeUtil.newDate(3, 9, 2008);

    java.util.Date MAR10_2008 = DateTimeUtil.newDate(3, 10, 2008);

    java.util.Date MAR11_2008 = DateTimeUtil.newDate(3, 11, 2008);

    java.util.Date MAR15_2008 = DateTimeUtil.newDate(3, 15, 2008);

    java.util.Date MAR16_2008 = DateTimeUtil.newDate(3, 16, 2008);

    java.util.Date MAR17_2008 = DateTimeUtil.newDate(3, 17, 2008);

    java.util.Date MAR20_2008 = DateTimeUtil.newDate(3, 20, 2008);

    java.util.Date MAR25_2008 = DateTimeUtil.newDate(3, 25, 2008);

    java.util.Date MAR28_2008 = DateTimeUtil.newDate(3, 28, 2008);

    java.util.Date MAR29_2008 = DateTimeUtil.newDate(3, 29, 2008);

    java.util.Date MAR30_2008 = DateTimeUtil.newDate(3, 30, 2008);

    java.util.Date MAR31_2008 = DateTimeUtil.newDate(3, 31, 2008);

    /**
     * Constants appear in calendar order, so comparing two of them with before or after follows
     * their order in this file.
     */
    java.util.Date APR1_2008 = DateTimeUtil.newDate(4, 1, 2008);

    java.util.Date APR2_2008 = DateTimeUtil.newDate(4, 2, 2008);

    java.util.Date APR3_2008 = DateTimeUtil.newDate(4, 3, 2008);

    java.util.Date APR4_2008 = DateTimeUtil.newDate(4, 4, 2008);

    java.util.Date APR5_2008 = DateTimeUtil.newDate(4, 5, 2008);

    java.util.Date APR6_2008 = DateTimeUtil.newDate(4, 6, 2008);

    java.util.Date APR9_2008 = DateTimeUtil.newDate(4, 9, 2008);

    java.util.Date APR10_2008 = DateTimeUtil.newDate(4, 10, 2008);

    java.util.Date APR11_2008 = DateTimeUtil.newDate(4, 11, 2008);

    java.util.Date APR14_2008 = DateTimeUtil.newDate(4, 14, 2008);

    java.util.Date APR15_2008 = DateTimeUtil.newDate(4, 15, 2008);

    java.util.Date APR17_2008 = DateTimeUtil.newDate(4, 17, 2008);

    java.util.Date APR20_2008 = DateTimeUtil.newDate(4, 20, 2008);

    java.util.Date APR25_2008 = DateTimeUtil.newDate(4, 25, 2008);

    java.util.Date APR28_2008 = DateTimeUtil.newDate(4, 28, 2008);

    java.util.Date APR30_2008 = DateTimeUtil.newDate(4, 30, 2008);

    java.util.Date MAY1_2008 = DateTimeUtil.newDate(5, 1, 2008);

    java.util.Date MAY2_2008 = DateTimeUtil.newDate(5, 2, 2008);

    java.util.Date MAY7_2008 = DateTimeUtil.newDate(5, 7, 2008);

    java.util.Date MAY10_2008 = DateTimeUtil.newDate(5, 10, 2008);

    java.util.Date MAY15_2008 = DateTimeUtil.newDate(5, 15, 2008);

    java.util.Date MAY31_2008 = DateTimeUtil.newDate(5, 31, 2008);

    java.util.Date JUN1_2008 = DateTimeUtil.newDate(6, 1, 2008);

    java.util.Date JUN7_2008 = DateTimeUtil.newDate(6, 7, 2008);

    java.util.Date JUN10_2008 = DateTimeUtil.newDate(6, 10, 2008);

    java.util.Date JUN11_2008 = DateTimeUtil.newDate(6, 11, 2008);

    java.util.Date JUN15_2008 = DateTimeUtil.newDate(6, 15, 2008);

    java.util.Date JUN30_2008 = DateTimeUtil.newDate(6, 30, 2008);

    java.util.Date JUL1_2008 = DateTimeUtil.newDate(7, 1, 2008);

    java.util.Date JUL2_2008 = DateTimeUtil.newDate(7, 2, 2008);

    java.util.Date JUL3_2008 = DateTimeUtil.newDate(7, 3, 2008);

    java.util.Date JUL10_2008 = DateTimeUtil.newDate(7, 10, 2008);

    java.util.Date JUL15_2008 = DateTimeUtil.newDate(7, 15, 2008);

    java.util.Date AUG1_2008 = DateTimeUtil.newDate(8, 1, 2008);

    java.util.Date AUG15_2008 = DateTimeUtil.newDate(8, 15, 2008);

    java.util.Date AUG31_2008 = DateTimeUtil.newDate(8, 31, 2008);

    java.util.Date SEP1_2008 = DateTimeUtil.newDate(9, 1, 2008);

    java.util.Date SEP8_2008 = DateTimeUtil.newDate(9, 8, 2008);

    java.util.Date SEP15_2008 = DateTimeUtil.newDate(9, 15, 2008);

    java.util.Date SEP22_2008 = DateTimeUtil.newDate(9, 22, 2008);

    java.util.Date SEP29_2008 = DateTimeUtil.newDate(9, 29, 2008);

    java.util.Date SEP30_2008 = DateTimeUtil.newDate(9, 30, 2008);

    java.util.Date OCT1_2008 = DateTimeUtil.newDate(10, 1, 2008);

    java.util.Date OCT3_2008 = DateTimeUtil.newDate(10, 3, 2008);

    java.util.Date OCT13_2008 = DateTimeUtil.newDate(10, 13, 2008);

    java.util.Date OCT15_2008 = DateTimeUtil.newDate(10, 15, 2008);

    java.util.Date NOV1_2008 = DateTimeUtil.newDate(11, 1, 2008);

    java.util.Date NOV15_2008 = DateTimeUtil.newDate(11, 15, 2008);

    java.util.Date NOV27_2008 = DateTimeUtil.newDate(11, 27, 2008);

    java.util.Date NOV30_2008 = DateTimeUtil.newDate(11, 30, 2008);

    java.util.Date DEC1_2008 = DateTimeUtil.newDate(12, 1, 2008);

    java.util.Date DEC2_2008 = DateTimeUtil.newDate(12, 2, 2008);

    java.util.Date DEC15_2008 = DateTimeUtil.newDate(12, 15, 2008);

    /**
     * DEC31_2008 and JAN1_2009 fall on consecutive days across the year boundary, so a test can
     * cross a year change with two existing constants.
     */
    java.util.Date DEC31_2008 = DateTimeUtil.newDate(12, 31, 2008);

    /**
     * JAN1_2009 is the base for every time constant below; an interface field initializer cannot
     * name a field declared later, so it must stay above them, and changing its arguments moves
     * all ten time values with it.
     */
    java.util.Date JAN1_2009 = DateTimeUtil.newDate(1, 1, 2009);

    // times of 2009
    java.util.Date _8AM = DateUtil.addHours(JAN1_2009, 8);

    /**
     * Each time constant adds its hour count to the JAN1_2009 instant, so _9AM lies 9 hours after
     * it and one hour after _8AM.
     */
    java.util.Date _9AM = DateUtil.addHours(JAN1_2009, 9);

    java.util.Date _10AM = DateUtil.addHours(JAN1_2009, 10);

    java.util.Date _11AM = DateUtil.addHours(JAN1_2009, 11);

    /**
     * Hour counts rise by one per line from 8 to 17, so _12AM, adding 12, sits 4 hours after _8AM.
     */
    java.util.Date _12AM = DateUtil.addHours(JAN1_2009, 12);

    java.util.Date _13AM = DateUtil.addHours(JAN1_2009, 13);

    java.util.Date _14AM = DateUtil.addHours(JAN1_2009, 14);

    java.util.Date _15AM = DateUtil.addHours(JAN1_2009, 15);

    java.util.Date _16AM = DateUtil.addHours(JAN1_2009, 16);

    /**
     * _5PM passes 17, the largest count and one more than _16AM, so it is the latest of the time
     * constants.
     */
    java.util.Date _5PM = DateUtil.addHours(JAN1_2009, 17);
}
