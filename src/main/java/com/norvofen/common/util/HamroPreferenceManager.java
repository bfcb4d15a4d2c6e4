/*
 * Wraps the default SharedPreferences for long values only; saveValue writes with apply, so a
 * getValue right after returns the new value from memory while the disk write continues.
 */
package com.norvofen.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes long values in the default SharedPreferences.
 */
public class HamroPreferenceManager {
    private final SharedPreferences mPreferences;

    public HamroPreferenceManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getValue(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void saveValue(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
