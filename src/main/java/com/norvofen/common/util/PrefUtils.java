/*
 * Stores per-key timestamps as longs in the app's default SharedPreferences under PREF_KEY_PRE
 * plus the key. An unset key reads as 0, and writes commit synchronously on the calling thread.
 */
package com.norvofen.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
    private static final String PREF_KEY_PRE = "PREF_KEY_PRE_";

    public static long getLastUpdatedTime(Context context, String key) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        return s.getLong(PREF_KEY_PRE + key, 0);
    }

    public static void setLastUpdatedTime(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_KEY_PRE + key, value)
                .commit();
    }
}
