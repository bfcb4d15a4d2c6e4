/*
 * Keeps the app's display language and time zone in static fields that mirror entries in the
 * private SharedPreferences file named by PREFS_NAME. Each getter reads its preference once,
 * caches the value, and returns the cache on later calls. Each setter updates the cache and
 * commits synchronously. The number, date and string helpers all resolve the language or zone
 * through these getters, so Nepali ("ne") selects Devanagari digits and two-digit grouping.
 */
package com.norvofen.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LanguageUtility {
    private static final String PREFS_NAME = "LanguageUtility";

    /**
     * Only these codes are accepted by setCurrentLanaguage and matched against the device locale;
     * any other code leaves the language unchanged.
     */
    private static final String[] supported_langs = new String[]{"en", "es", "ne", "hi"};
    /**
     * Starts as null, so the first getCurrentLanguage reads the stored language, falling back to
     * preferred_lang ("ne").
     */
    private static String currentLang;
    private static String default_lang = "en";
    /**
     * Because this is non-null, getCurrentLanguage stops here when nothing is stored; the
     * device-locale and default_lang steps run only after setPreferedLangauge(null).
     */
    private static String preferred_lang = "ne";
    /**
     * Cache of the "hasConfigured" preference; once true, isLanguageSelected no longer reads
     * preferences.
     */
    private static boolean hasConfigured = false;
    private static TimeZone timeZone = null;

    public static boolean getBooleanProperty(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * After the preferred_lang fallback, the device language is taken only if it is in
     * supported_langs, and default_lang covers the rest. A preference written elsewhere is not
     * seen once the cache is set.
     */
    public static String getCurrentLanguage(Context context) {
        if (currentLang == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            currentLang = prefs.getString("currentLang", null);
            if (currentLang == null) {
                currentLang = preferred_lang;
            }
            if (currentLang == null) {
                String deviceLang = Locale.getDefault().getLanguage();
                for (String lang : supported_langs) {
                    if (deviceLang.equals(lang)) {
                        currentLang = deviceLang;
                    }
                }
            }
            if (currentLang == null) {
                currentLang = default_lang;
            }
        }
        return currentLang;
    }

    public static TimeZone getCurrentTimeZone(Context context) {
        // A zone id unknown to TimeZone yields GMT, and that result stays cached until setTimeZone
        // replaces it.
        if (timeZone == null) {
            SharedPreferences prefs =
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String timeZoneId = prefs.getString("timeZoneId", null);
            if (timeZoneId == null) {
                TimeZone defaultTimeZone = TimeZone.getDefault();
                timeZoneId = defaultTimeZone.getID();
            }
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }
        return timeZone;
    }

    /**
     * Commas are inserted right to left at positions counted in the unformatted string, which
     * stays valid because each insert only shifts characters to its right. For "1234567" the first
     * comma goes at index 4; in Nepali the step then drops to 2, giving "12,34,567", while other
     * languages keep step 3 and give "1,234,567".
     */
    public static String getLanguageAwareFormattedNumber(Context context, long number) {
        // Devanagari digits are one char each, so length-based positions work for either digit
        // set; the empty string returned for a value beyond int range gets no commas.
        String localizedNumber = getLanguageAwareNumber(context, number);

        StringBuilder builder = new StringBuilder(localizedNumber);
        String lang = getCurrentLanguage(context);
        // Nepali grouping: first group of three, then groups of two
        for (int i = localizedNumber.length() - 3, step = 3; i > 0; i -= step) {
            builder.insert(i, ',');
            if ("ne".equals(lang)) {
                step = 2;
            }
        }
        return builder.toString();
    }

    private static String getLanguageAwareNumber(Context context, long num) {
        String lang = getCurrentLanguage(context);
        String localizedNumber = null;
        if ("ne".equals(lang)) {
            localizedNumber = NepaliDigitUtil.convert(num);
        } else {
            localizedNumber = String.valueOf(num);
        }
        return localizedNumber;
    }

    public static String getLocalizedDate(Context context, Date date, String format) {
        TimeZone timeZone = getCurrentTimeZone(context);
        String currentLanguage = getCurrentLanguage(context);
        // Only the language code builds the Locale, so month and day names follow that language
        // with no country variant.
        Locale locale = new Locale(currentLanguage);
        return getLocalizedDate(context, date, format, timeZone.getID(), locale);
    }

    public static String getLocalizedDate(Context context, Date date, String format, String timeZone, Locale locale) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class between
        // callers.
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(date);
    }

    public static String getLocalizedDate(Context context, Date date, String format, Locale locale) {
        TimeZone timeZone = getCurrentTimeZone(context);
        return getLocalizedDate(context, date, format, timeZone.getID(), locale);
    }

    public static String getLocalizedNumber(Context context, int num) {
        String currentLanguage = getCurrentLanguage(context);
        return getLocalizedNumber(context, num, currentLanguage);
    }

    /**
     * The lang argument does not change the result, which is plain ASCII decimal digits.
     */
    public static String getLocalizedNumber(Context context, int num, String lang) {
        return String.valueOf(num);
    }

    public static String getLocalizedString(Context context, int resID) {
        String currentLanguage = getCurrentLanguage(context);
        return getLocalizedString(context, resID, currentLanguage);
    }

    public static String getLocalizedString(Context context, int resID, String currentLanguage) {
        String message = context.getResources().getString(resID);
        return getLocalizedString(context, message, currentLanguage);
    }

    public static String getLocalizedString(Context context, String message) {
        String currentLanguage = LanguageUtility.getCurrentLanguage(context);
        return getLocalizedString(context, message, currentLanguage);
    }

    /**
     * Parses entries like "en:Hello,ne:नमस्ते". The first entry, if it has a colon, sets the
     * fallback text; an entry whose code equals currentLanguage wins and stops the scan. With "ne"
     * this gives the Nepali text, with "fr" it gives "Hello", and with no colon anywhere the whole
     * message comes back. Text containing a comma or colon is cut at that character, and a null
     * message returns null.
     */
    public static String getLocalizedString(Context context, String messages, String currentLanguage) {
        if (messages != null) {
            String[] split = messages.split(",");
            String messageTitle = messages;
            for (int i = 0; i < split.length; i++) {
                String[] langSpecific = split[i].split(":");
                if (langSpecific.length < 2)
                    continue;
                if (i == 0) {
                    messageTitle = langSpecific[1];
                }
                if (currentLanguage.equals(langSpecific[0])) {
                    messageTitle = langSpecific[1];
                    break;
                }
            }
            return messageTitle;
        }
        return null;
    }

    /**
     * Returns false on the very first call and true on every later one, even across restarts: the
     * first call finds no flag, stores true, and reports the earlier false.
     */
    public static boolean isLanguageSelected(Context context) {
        if (hasConfigured == false) {
            boolean hasDone = false;
            SharedPreferences prefs =
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            hasDone = prefs.getBoolean("hasConfigured", false);
            if (hasDone) {
                hasConfigured = hasDone;
                return hasConfigured;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("hasConfigured", true);
            editor.commit();
            hasConfigured = true;
            return hasDone;
        }
        return hasConfigured;
    }

    public static void setBooleanProperty(Context context, String key, boolean value) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Codes outside supported_langs are ignored, leaving both cache and preference unchanged.
     */
    public static void setCurrentLanaguage(Context context, String language) {
        for (String lang : supported_langs) {
            if (language.equals(lang)) {
                currentLang = language;
                SharedPreferences prefs =
                        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("currentLang", currentLang);
                editor.commit();
                break;
            }
        }
    }

    /**
     * Only matters while currentLang is still null, that is before the first getCurrentLanguage
     * call and with no stored language.
     */
    public static void setPreferedLangauge(String prefered_language) {
        preferred_lang = prefered_language;
    }

    /**
     * Sets the cache directly, so the next getCurrentTimeZone returns this zone without reading
     * preferences.
     */
    public static void setTimeZone(Context context, String timeZoneId) {
        timeZone = TimeZone.getTimeZone(timeZoneId);
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("timeZoneId", timeZoneId);
        editor.commit();
    }
}
