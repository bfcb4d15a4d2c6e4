/*
 * Gregorian calendar date whose reference is 14 April 2002, a Sunday, giving BaseDate the month
 * lengths, leap years and a slash-separated string parser.
 */
package com.norvofen.common.nepcal;

import java.util.StringTokenizer;

public class EnglishDate extends BaseDate {
    public static final String months[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    public static final String months_short[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    final static int daysInMonth[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public EnglishDate() {
        super(2002, 4, 14);
    }

    public EnglishDate(int year, int month, int day) {
        super(year, month, day);
    }

    public EnglishDate(EnglishDate e) {
        super(e.year, e.month, e.day);
    }

    public int getMaximumDaysInMonth() {

        // month must be 1-12 or this array lookup throws.
        int days = daysInMonth[month - 1];

        // Leap rule: divisible by 4, except centuries not divisible by 400; 2024 and 2000 give
        // February 29 days, 1900 gives 28.
        boolean isLeapYear = year % 4 == 0;

        if (year % 100 == 0) {
            if (year % 400 != 0) {
                isLeapYear = false;
            } else {
                isLeapYear = true;
            }
        }

        if (isLeapYear && month == 2) {
            days++;
        }

        return days;
    }

    public BaseDate getReferenceDate() {

        // reference
        // April 14, 2002, sunday
        return new EnglishDate(2002, 4, 14);
    }

    public int referenceDayOfWeek() {
        return 0;
    }

    /**
     * Reads up to three numeric tokens as year, month, day; missing tokens leave those fields as
     * they were, and a non-numeric token throws NumberFormatException.
     */
    public void setData(String str, String delim) {
        StringTokenizer strTok = new StringTokenizer(str, delim);

        if (strTok.hasMoreTokens()) {
            year = Integer.parseInt(strTok.nextToken());
        }

        if (strTok.hasMoreTokens()) {
            month = Integer.parseInt(strTok.nextToken());
        }

        if (strTok.hasMoreTokens()) {
            day = Integer.parseInt(strTok.nextToken());
        }

        return;
    }

    /**
     * Replaces BaseDate's fixed-position parse, so unpadded input such as "2024/3/5" also works.
     */
    public void setDate(String str) {
        setData(str, "/");
    }

    public String toString() {
        return months[month - 1] + "  " + day + ", " + year + ", " + getDayOfWeekString();
    }
}
