/*
 * Produces Android log tags: makeLogTag prefixes a class or string name with "hp_" and keeps the
 * result within MAX_LOG_TAG_LENGTH, while formatTag trims a caller's tag to 20 characters.
 */
package com.norvofen.common.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    private static final String LOG_PREFIX = "hp_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Static helpers only, so the class cannot be instantiated.
     */
    private LogUtils() {
    }

    public static void LOGD(final String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return;
        }
    }

    public static void LOGD(final String tag, String message, Throwable cause) {
        if (Log.isLoggable(formatTag(tag), Log.DEBUG)) {
            formatTag(tag);
        }
    }

    public static void LOGE(final String tag, String message) {
        formatTag(tag);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        formatTag(tag);
    }

    public static void LOGI(final String tag, String message) {
        formatTag(tag);
    }

    public static void LOGI(final String tag, String message, Throwable cause) {
        formatTag(tag);
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message, Throwable cause) {
    }

    public static void LOGW(final String tag, String message) {
        formatTag(tag);
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        formatTag(tag);
    }

    private static String formatTag(String tag) {
        // A null or empty tag becomes "TAG"; longer tags keep their first 20 characters.
        return TextUtils.isEmpty(tag) ? "TAG" : tag.substring(0, Math.min(tag.length(), 20));
    }

    /**
     * WARNING: Don't use this when obfuscating class names with Proguard!
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Names of up to 20 characters are kept whole, giving at most 23 with the prefix. A longer
     * name keeps only its first 19, so a 24-character class name becomes "hp_" plus 19 characters,
     * 22 in all.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

}
