/*
 * Checks DateConverter in both directions between NepaliDate and EnglishDate. The results are
 * compared through EnglishDate's toString text, NepaliDate's fields and weekday string, and
 * NepaliDate's Devanagari toString. The cases fall both before and after the first test's
 * reference date and cross month and year boundaries, so the converter has to count days correctly
 * in either direction and through differing month lengths.
 */
package com.norvofen.common.nepcal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateConverterTest {
    @Test
    public void convertsBikramSambatToGregorianAndBack() {
        EnglishDate english = DateConverter.convert(new NepaliDate(2059, 1, 1));
        // EnglishDate.toString puts two spaces between the month name and the day, then a comma,
        // the year, and the weekday after a second comma.
        assertEquals("April  14, 2002, Sunday", english.toString());
        NepaliDate nepali = DateConverter.convert(new EnglishDate(2002, 4, 14));
        assertEquals(2059, nepali.getYear());
        assertEquals(1, nepali.getMonth());
        assertEquals(1, nepali.getDay());
        assertEquals("आइतबार", nepali.getDayOfWeekString());
    }

    @Test
    public void convertsAcrossYearsAndMonthLengthsBothWays() {
        // Election day of 2074 BS, and a date before the reference.
        assertEquals("November  26, 2017, Sunday", DateConverter.convert(new NepaliDate(2074, 8, 10)).toString());
        NepaliDate nepali = DateConverter.convert(new EnglishDate(2017, 11, 26));
        // NepaliDate.toString gives the year, the month name and the day, with the numbers in
        // Devanagari digits.
        assertEquals("२०७४ मंसिर १०", nepali.toString());
        assertEquals("April  13, 2000, Thursday", DateConverter.convert(new NepaliDate(2057, 1, 1)).toString());
        NepaliDate lastOfYear = DateConverter.convert(new EnglishDate(2025, 4, 13));
        assertEquals("२०८१ चैत ३१", lastOfYear.toString());
        NepaliDate latest = DateConverter.convert(new EnglishDate(2026, 12, 13));
        assertEquals("२०८३ मंसिर २७", latest.toString());
        assertEquals("आइतबार", latest.getDayOfWeekString());
        assertEquals("January  15, 2026, Thursday", DateConverter.convert(new NepaliDate(2082, 10, 1)).toString());
    }
}
