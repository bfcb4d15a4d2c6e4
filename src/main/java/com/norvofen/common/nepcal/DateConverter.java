/*
 * Converts dates between the Nepali and English calendars by counting the days from one type's
 * reference date and adding that count to the other type's default date; getTodayNepali does this
 * for the current day in the Kathmandu time zone.
 */
package com.norvofen.common.nepcal;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateConverter {
    private static TimeZone tz = TimeZone.getTimeZone("Asia/Katmandu");
    private static Calendar cal;

    public static EnglishDate convert(NepaliDate ndate) {

        // Starts at EnglishDate's default 2002/4/14, which is also its reference, so the result is
        // right only when NepaliDate's reference falls on that same day.
        EnglishDate eg = new EnglishDate();

        eg.addDays(ndate.getDaysSinceReferenceDate());

        return eg;
    }

    public static NepaliDate convert(EnglishDate edate) {

        NepaliDate n = new NepaliDate();

        n.addDays(edate.getDaysSinceReferenceDate());

        return n;
    }

    public static NepaliDate getTodayNepali() {
        // The calendar is created once and reused; each call sets it to the current instant.
        if (cal == null)
            cal = new GregorianCalendar(tz);
        cal.setTime(new Date());
        EnglishDate ed = new EnglishDate();
        // Calendar.MONTH counts from 0, hence the +1.
        ed.setDate(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        return convert(ed);
    }

    public static void main(String[] args) {
        EnglishDate emg = new EnglishDate();

        // Uses the device's default time zone, unlike getTodayNepali.
        Calendar cal = Calendar.getInstance();

        emg.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

        NepaliDate nep = convert(emg);

        NepaliDate testnep = new NepaliDate(2062, 8, 24);
        EnglishDate testeng = DateConverter.convert(testnep);

        System.out.println(nep);
        System.out.println(emg);
        System.out.println(testnep);
        System.out.println(testeng);

    }
}
