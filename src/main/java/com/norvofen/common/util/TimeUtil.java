package com.norvofen.common.util;

import com.norvofen.common.HamroApplication;

/**
 * "Time ago" text for timestamps, in Nepali or English after the app's current language.
 */
public class TimeUtil {
    /**
     * Seconds from timestamp, in milliseconds since the epoch, until now; a time in the future
     * gives 0.
     */
    public static long getElapsedTime(long timestamp) {
        // Integer division truncates, so 119,999 ms gives 119 s. A clock that is behind the
        // timestamp gives 0, never a negative value.
        return Math.max(0, (System.currentTimeMillis() - timestamp) / 1000);
    }

    /**
     * For example "just now", "5 minutes ago", "3 hours ago" or "2 days ago", or the Nepali
     * "५ मिनेट अघि" when the current language is Nepali.
     */
    public static String parseElapsedSecond(long seconds) {
        boolean nepali = "ne".equals(LanguageUtility.getCurrentLanguage(HamroApplication.getAppContext()));
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        // Each unit truncates. Anything under 60 s, including 0, is "just now", and 7,199 s is 119
        // minutes, shown as "1 hour ago".
        if (minutes < 1) {
            return nepali ? "भर्खरै" : "just now";
        }
        if (hours < 1) {
            return ago(nepali, minutes, "मिनेट", "minute");
        }
        if (days < 1) {
            return ago(nepali, hours, "घण्टा", "hour");
        }
        return ago(nepali, days, "दिन", "day");
    }

    private static String ago(boolean nepali, long count, String nepaliUnit, String englishUnit) {
        if (nepali) {
            return NepaliDigitUtil.converToNepaliDigit(String.valueOf(count)) + " " + nepaliUnit + " अघि";
        }
        // The plural "s" is left off only for a count of exactly 1.
        return count + " " + englishUnit + (count == 1 ? "" : "s") + " ago";
    }
}
