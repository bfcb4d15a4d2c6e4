package com.norvofen.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norvofen.common.nepcal.DateConverter;
import com.norvofen.common.nepcal.EnglishDate;
import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.common.nepcal.Utility;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for screen sizes, dp conversion, duration and date text, and the share chooser.
 */
public class UIUtils {
    /**
     * A leading "yyyy-MM-dd" (or "yyyy/MM/dd"); anything after it, such as a time, is ignored.
     */
    private static final Pattern DATE_PREFIX = Pattern.compile("^\\s*(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})");

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int convertDpToPixel(float dp, Context context) {
        // Rounded to the nearest pixel, so 10dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return convertDpToPixel(dp, context);
    }

    /**
     * Formats a duration as "m:ss", or "h:mm:ss" from one hour up. Negative values count as 0.
     */
    public static String formatMillis(int millis) {
        // Truncated to whole seconds. 3,725,999 ms is 3725 s, which gives "1:02:05". 65,000 ms
        // gives "1:05", with minutes unpadded below an hour.
        int totalSeconds = Math.max(0, millis) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Opens the system chooser with a plain text ACTION_SEND of text followed by url; text is
     * also the subject. The view parameter is not used and may be null.
     */
    public static void showShareIntent(Activity activity, String text, String url, View view) {
        if (activity == null) {
            return;
        }
        // Null text counts as empty, and surrounding whitespace is trimmed.
        String subject = text == null ? "" : text.trim();
        String body = subject;
        if (!TextUtils.isEmpty(url)) {
            // A single space joins text and url. With no text the body is the url alone, and with
            // no url it is the text alone.
            body = subject.isEmpty() ? url : subject + " " + url;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject extra is left out when there is no text.
        if (!subject.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // A null title leaves the chooser with the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Turns a date starting with "yyyy-MM-dd", such as "2017-11-26 10:30:00" or an ISO date time,
     * into its Bikram Sambat date, e.g. "मंसिर १०, २०७४". The time and any time zone are ignored.
     * Returns "" for null, and the input itself when it can't be read or is outside the
     * converter's years.
     */
    public static String getFormatedDateInNepali(String publishedDate) {
        if (publishedDate == null) {
            return "";
        }
        // The pattern is anchored with ^, so find() matches only at the start, after optional
        // whitespace.
        Matcher matcher = DATE_PREFIX.matcher(publishedDate);
        if (!matcher.find()) {
            return publishedDate;
        }
        try {
            // The groups hold only digits with at most four characters, so parseInt cannot
            // overflow here.
            int year = Integer.parseInt(matcher.group(1));
            int month = Integer.parseInt(matcher.group(2));
            int day = Integer.parseInt(matcher.group(3));
            // The day is checked against the real month length, so "2017-02-30" or month 13 is
            // returned unchanged.
            if (month < 1 || month > 12 || day < 1
                    || day > new EnglishDate(year, month, 1).getMaximumDaysInMonth()) {
                return publishedDate;
            }
            NepaliDate nepaliDate = DateConverter.convert(new EnglishDate(year, month, day));
            return Utility.getNepaliMonth(nepaliDate) + " "
                    + Utility.toDevnagariLipi(String.valueOf(nepaliDate.getDay())) + ", "
                    + Utility.getNepaliYear(nepaliDate);
        } catch (RuntimeException e) {
            // The Nepali calendar table covers a fixed range of years; dates outside it fail here.
            return publishedDate;
        }
    }
}
