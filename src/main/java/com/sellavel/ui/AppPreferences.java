/*
 * Binds four switches and a language radio group to stored settings. Each control is set from
 * SharedPreferences before its listener is attached, so the initial value writes nothing back. The
 * notification switches write their own keys, the quiz switch also subscribes to or leaves the
 * quiz push topic, and the two calendar switches go through Utility.
 */
package com.sellavel.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.norvofen.common.nepcal.Utility;
import com.norvofen.common.push.SubscriptionHelper;
import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.util.LanguageUtility;
import com.sellavel.R;

/**
 * Settings: news and quiz notifications, the Nepali calendar's time format and unicode fix, and the
 * language. Each toggle is stored under the key its reader uses, with the reader's default.
 */
public class AppPreferences extends HPBaseActivity {
    public static final String KEY_SHOW_NOTIFICATION = "showNotification";
    public static final String KEY_QUIZ_NOTIFY = "QUIZ_NOTIFY";

    @Override
    protected int getSelfNavigationItemID() {
        return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_SETTINGS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        bind(R.id.pref_show_notification, prefs.getBoolean(KEY_SHOW_NOTIFICATION, true), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean(KEY_SHOW_NOTIFICATION, checked).apply();
            }
        });
        // As the quiz screen's notification toggle does, the quiz topic follows the setting.
        bind(R.id.pref_quiz_notify, prefs.getBoolean(KEY_QUIZ_NOTIFY, true), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The topic subscription and the stored flag change together on each flip, so the
                // two stay in agreement.
                if (checked) {
                    new SubscriptionHelper().subscribe(SubscriptionHelper.TOPIC_QUIZ);
                } else {
                    new SubscriptionHelper().unsubscribe(SubscriptionHelper.TOPIC_QUIZ);
                }
                prefs.edit().putBoolean(KEY_QUIZ_NOTIFY, checked).apply();
            }
        });
        // Defaults to 12-hour time; the new value is stored through Utility.setUse12HourFormat
        // rather than a direct put.
        bind(R.id.pref_12hr_time, prefs.getBoolean(Utility.KEY_12HR_TIME, true), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                Utility.setUse12HourFormat(prefs, checked);
            }
        });
        bind(R.id.pref_unicode_fix, prefs.getBoolean(Utility.KEY_UNICODE_FIX, false), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // commit writes before returning, and initFromSharedPref then reloads Utility's
                // settings from the same preferences so the unicode setting is picked up.
                prefs.edit().putBoolean(Utility.KEY_UNICODE_FIX, checked).commit();
                Utility.initFromSharedPref(prefs);
            }
        });

        RadioGroup language = findViewById(R.id.pref_language);
        // Only the exact code "en" selects English; any other value, including none, selects
        // Nepali.
        language.check("en".equals(LanguageUtility.getCurrentLanguage(this)) ? R.id.pref_language_en : R.id.pref_language_ne);
        // Attached after check so setting the initial button does not change the language.
        language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With just two buttons, anything other than English is saved as "ne".
                LanguageUtility.setCurrentLanaguage(AppPreferences.this, checkedId == R.id.pref_language_en ? "en" : "ne");
            }
        });
    }

    /**
     * The checked state is set before the listener, so applying the stored value is not handled as
     * a user change.
     */
    private void bind(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        SwitchCompat toggle = findViewById(id);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(listener);
    }
}
