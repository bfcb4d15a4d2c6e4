/*
 * Keeps the live radio stream URL in default shared preferences under KEY, and refreshes it from
 * the key-value store on a background task. After storing a new value, it asks the app's radio
 * content provider to rebuild its radio metadata.
 */
package com.sellavel.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.Tasks;
import com.norvofen.mediaplayer.model.MediaContentProvider;
import com.sellavel.UjyaaloApplication;

public class RadioStreamUrl {
    public static final String KEY = "online_radio_stream";

    public static String getStreamUrl(Context context) {
        // When nothing is stored, a built-in address is used, and either value goes through
        // AppConfig.url.
        return AppConfig.url(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, "http://203.0.113.10:8016/"));
    }

    public static void setStreamUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, url).apply();
    }

    public static void loadFromKV(final Context context) {
        Tasks.execute(new Runnable() {
            @Override
            public void run() {
                String url = new KeyValueAdaptor(context).getValue(KEY);
                // If the key-value store gives null, putString removes the key, so getStreamUrl
                // falls back to its default.
                setStreamUrl(context, url);
                // The preference is written before the post, so the provider rebuilds on the main
                // thread with the new URL; other provider types are left alone.
                if (context.getApplicationContext() instanceof UjyaaloApplication) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Now inform metadata provider for changes
                            MediaContentProvider provider = ((UjyaaloApplication) context.getApplicationContext()).getMediaContentProvider();
                            if (provider instanceof UjyaaloRadioContentProvider) {
                                ((UjyaaloRadioContentProvider) provider).invalidateMetadata();
                            }
                        }
                    });
                }
            }
        });
    }
}
