/*
 * Formats NepaliDate values as Devanagari text, converts numbers to Devanagari digits and picks
 * time-of-day labels, with a few app helpers for preferences, MD5 hashing and saving bitmaps under
 * a folder on external storage. shouldFixUnicode and use12HrFormat are static state loaded by
 * initFromSharedPref; until it runs, shouldFixUnicode is false and fixUnicodeForAndroid returns
 * its input untouched. The date formatters look names up in NepaliDate's arrays by getDayOfWeek
 * and getMonth() - 1 and pass them through fixUnicodeForAndroid.
 */
package com.norvofen.common.nepcal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;

import com.norvofen.common.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility class for nepalidate conversion
 *
 */
public class Utility {

    private static final String LOG_TAG = "com.norvofen.common.nepcal.Utility";
    private static boolean use12HrFormat = true;
    static Typeface font;
    public static final String KEY_UNICODE_FIX = "KEY_UNICODE_FIX";
    public static final String KEY_12HR_TIME = "KEY_12HR_TIME";
    public static String[] digits = {"०", "१", "२", "३", "४", "५", "६", "७", "८", "९"};
    static boolean shouldFixUnicode;

    /**
     * fixUnicodeForWord moves a character with this code in front of the character it follows.
     */
    static int halanta_code = 2367;

    private static TimeZone tz = TimeZone.getTimeZone("Asia/Katmandu");


    /**
     * Only when the folder is missing does it create it plus an empty .nomedia file, which
     * Android's media scanner takes as a sign to skip the folder; an existing folder is left as
     * is.
     */
    private static void createAppFolder() {

        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "norvofen");

        if (!folder.exists()) {
            folder.mkdir();
            File nomedia = new File(Environment.getExternalStorageDirectory() + File.separator + "norvofen" + File.separator + ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static String fixUnicodeForAndroid(String s) {
        if (!shouldFixUnicode) {
            return s;
        }

        // Splits on single whitespace characters and appends one space after every word, so the
        // result ends with a space and tabs or newlines become spaces.
        String[] words = s.split("\\s");
        StringBuffer result = new StringBuffer();
        for (String word : words) {

            result.append(fixUnicodeForWord(word));
            result.append(" ");
        }

        return result.toString();
    }

    /**
     * Same as fixUnicodeForAndroid but runs even when shouldFixUnicode is false.
     */
    public static String fixUnicodeForAndroidForSure(String s) {

        String[] words = s.split("\\s");
        StringBuffer result = new StringBuffer();
        for (String word : words) {

            result.append(fixUnicodeForWord(word));
            result.append(" ");
        }

        return result.toString();
    }

    // a word - only one
    private static String fixUnicodeForWord(String word) {

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < word.length(); i++) {

            char current = word.charAt(i);

            if ((i < word.length() - 1)) {
                char next = word.charAt(i + 1);

                // Example: for characters a then the halanta_code character, the output holds them
                // in the order that character, a; moving i past it keeps a pair from being swapped
                // twice.
                if (next == halanta_code) {
                    result.append(next);
                    result.append(current);
                    i++; // since i+1 character is already appended to result
                } else {
                    result.append(current);
                }

            } else {
                result.append(current);
            }

        }

        return result.toString();
    }

    public static String getCurentNepaliDateDesc() {
        return getNepaliDateDesc(NepaliDate.getToday());
    }

    public static String getCurrentTimeInNepal() {

        // Hour and minute come from NepaliDate; the array is changed in place below.
        int[] hourAndMinute = NepaliDate.getHourAndMinute();

        String ampm = "am";

        // Hours 12-23 are pm and shifted down by 12; hour 0 (midnight or noon) shows as 12.
        if (hourAndMinute[0] >= 12) {
            hourAndMinute[0] = hourAndMinute[0] - 12;
            ampm = "pm";
        }
        if (hourAndMinute[0] == 0)
            hourAndMinute[0] = 12;

        return NepaliDate.toDevnagariLipi(hourAndMinute[0]) + ":"
                + NepaliDate.toDevnagariLipi(hourAndMinute[1]) + " " + ampm;
    }


    public static String getFullPath(String path) {
        return Environment.getExternalStorageDirectory() + File.separator + "norvofen" + File.separator + path;
    }

    public static String getNepaliDate(NepaliDate n) {
        return NepaliDate.toDevnagariLipi(n.getDay());
    }

    public static String getNepaliDateDesc(NepaliDate n) {

        // Order is weekday, month, day followed by गते, then year; month names are indexed from 0,
        // so getMonth() is reduced by one.
        return Utility.fixUnicodeForAndroid(NepaliDate.days_of_weeks[n.getDayOfWeek()] + ",")
                + Utility.fixUnicodeForAndroid(NepaliDate.months[n.getMonth() - 1])
                + " "
                + NepaliDate.toDevnagariLipi(n.getDay())
                + " गते,"
                + NepaliDate.toDevnagariLipi(n.getYear());
    }


    public synchronized static String getNepaliDateShortDesc(NepaliDate n) {

        StringBuilder buff = new StringBuilder();

        // trim drops the trailing space fixUnicodeForAndroid adds when the fix is on, before the
        // comma is appended.
        buff.append(Utility.fixUnicodeForAndroid(NepaliDate.days_of_weeks_short[n.getDayOfWeek()]).trim()).append(",");
        buff.append(Utility.fixUnicodeForAndroid(NepaliDate.months[n.getMonth() - 1]));
        buff .append(NepaliDate.toDevnagariLipi(n.getDay())).append(",");
        buff.append(NepaliDate.toDevnagariLipi(n.getYear()));

        return buff.toString();
    }

    public static String getNepaliDay(NepaliDate date) {
        return NepaliDate.toDevnagariLipi(date.getDay());
    }

    public static String getNepaliDayOfWeek(NepaliDate date) {
        return Utility.fixUnicodeForAndroid(NepaliDate.days_of_weeks[date.getDayOfWeek()]);
    }

    public static String getNepaliDayOfWeekRoman(NepaliDate date) {
        return NepaliDate.days_of_weeks_roman[date.getDayOfWeek()];
    }

    public static String getNepaliMonth(NepaliDate date) {
        return NepaliDate.months[date.getMonth() - 1];
    }

    public static String getNepaliMonthAndYear(NepaliDate date) {
        String month = NepaliDate.months[date.getMonth() - 1];
        return Utility.fixUnicodeForAndroid(month) + NepaliDate.toDevnagariLipi(date.getYear());
    }

    public static String getNepaliMonthInRoman(NepaliDate date) {
        return NepaliDate.months_roman[date.getMonth() - 1];
    }


    public static String getNepaliYear(NepaliDate date) {
        return NepaliDate.toDevnagariLipi(date.getYear());
    }

    /**
     * Hours 4-10 map to bihana_ko, 11-16 to dinko, 17-19 to beluka and the rest, 20 through 3, to
     * ratiko; e.g. hr 18 gives beluka. A null context or resources gives an empty string.
     */
    public static String getTimeRepresentatin(Context c, int hr) {
        if (c == null || c.getResources() == null) {
            return "";
        }

        int timeOfDay = R.string.ratiko;

        if (hr >= 4 && hr < 11) {
            timeOfDay = R.string.bihana_ko;
        } else if (hr >= 11 && hr < 17) {
            timeOfDay = R.string.dinko;
        } else if (hr >= 17 && hr < 20) {
            timeOfDay = R.string.beluka;
        }

        return Utility.fixUnicodeForAndroid(c.getResources().getString(timeOfDay));
    }

    public static EnglishDate getToday() {

        // Built in the Kathmandu zone so the date matches Nepal's rather than the device's;
        // Calendar.MONTH is 0-based, hence the +1.
        GregorianCalendar today = new GregorianCalendar(tz);

        return new EnglishDate(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
    }

    public static void initFromSharedPref(SharedPreferences prefs) {
        // Defaults: unicode fix off, 12-hour format on.
        shouldFixUnicode = prefs.getBoolean(KEY_UNICODE_FIX, false);
        use12HrFormat = prefs.getBoolean(KEY_12HR_TIME, true);
    }

    public static boolean isPostICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isUnicodeAltered() {
        return shouldFixUnicode;
    }

    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // it.
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < a.length; i++) {
                // bytes below 0x10 are written as a single hex digit
                sb.append(Integer.toHexString(a[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable.
        return "";
    }

    /**
     * The stream is closed here whether writing succeeds or not, so callers must not reuse it; the
     * PNG is built fully in memory at quality 100 before writing, and any exception thrown inside
     * returns false.
     */
    public static boolean saveBitMap(Bitmap bmp, FileOutputStream out) {
        {
            try {

                createAppFolder();
                ByteArrayOutputStream bmpByteStream = new ByteArrayOutputStream();

                bmp.compress(Bitmap.CompressFormat.PNG, 100, bmpByteStream);

                try {

                    out.write(bmpByteStream.toByteArray());

                } finally {
                    if (null != out) {
                        out.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;

        }
    }

    /**
     * commit writes the preference synchronously before returning.
     */
    public static void setUse12HourFormat(final SharedPreferences prefs, boolean use) {
        Utility.use12HrFormat = use;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_12HR_TIME, use);
        editor.commit();
    }


    public static String toDevnagariLipi(int num) {

        String prefix = "";
        if (num < 0) {
            prefix = "-";
            num = num * -1;
        }

        // Single digits get a leading Devanagari zero: 5 gives ०५, -3 gives -०३, while 42 gives
        // ४२.
        if (num < 10) {
            return prefix + digits[0] + digits[num];
        }

        String value = String.valueOf(num);

        for (int i = 0; i < value.length(); i++) {
            // Each decimal character of the number is mapped to its Devanagari digit.
            int index = Integer.parseInt("" + value.charAt(i));
            prefix += digits[index];
        }

        return prefix;
    }

    public static String toDevnagariLipi(String en) {

        StringBuilder ret = new StringBuilder();

        for (char ch : en.toCharArray()) {
            int index = ch;
            // 48-57 are the ASCII codes of 0-9, so only those map to Devanagari digits; everything
            // else passes through and no zero padding is added, unlike the int version.
            if (index >= 48 && index <= 57) {
                ret.append(digits[index - 48]);
            } else {
                ret.append((char) index);
            }
        }

        return ret.toString();
    }

    public static boolean use12HourFormat() {

        // always 12-hour format, the stored preference is ignored
        return true;
    }

}
