package com.sellavel;

import android.preference.PreferenceManager;
import android.provider.Settings;

import com.norvofen.common.HamroApplication;
import com.norvofen.common.nepcal.Utility;
import com.norvofen.common.push.PushManager;
import com.norvofen.common.sync.event.KeyValueSyncCompleteEvent;
import com.norvofen.common.util.BusProvider;
import com.norvofen.mediaplayer.model.MediaContentProvider;
import com.norvofen.mediaplayer.model.MediaContentProviderFactory;
import com.sellavel.media.RadioScheduleProvider;
import com.sellavel.media.RadioStreamUrl;
import com.sellavel.media.UjyaaloRadioContentProvider;
import com.squareup.otto.Subscribe;

/**
 * The app's Application: the library's, with the radio schedule kept in step with its key, and
 * what the app's servers ask of the device.
 */
public class UjyaaloApplication extends HamroApplication implements MediaContentProviderFactory {
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Set in onCreate; getMediaContentProvider returns null until then.
     */
    private UjyaaloRadioContentProvider mMediaContentProvider;

    @Override
    public void onCreate() {
        // The library's setup runs before anything below.
        super.onCreate();
        RadioScheduleProvider.getInstance().init();
        mMediaContentProvider = new UjyaaloRadioContentProvider(this);
        // Registers for onSyncSuccess; onTerminate undoes this.
        BusProvider.getUIBusInstance().register(this);
        Utility.initFromSharedPref(PreferenceManager.getDefaultSharedPreferences(this));
        // FCM takes no sender id from the app.
        PushManager.getInstances().init(this, null);
    }

    /**
     * The one provider of radio, podcast and downloaded media that the playback service serves.
     */
    @Override
    public MediaContentProvider getMediaContentProvider() {
        return mMediaContentProvider;
    }

    /**
     * A synced stream address replaces the stored one.
     */
    @Subscribe
    public void onSyncSuccess(KeyValueSyncCompleteEvent event) {
        // Only syncs that include RadioStreamUrl.KEY reload the stream address; others are
        // ignored.
        if (event.getKeys().contains(RadioStreamUrl.KEY)) {
            RadioStreamUrl.loadFromKV(this);
        }
    }

    /**
     * Runs only in emulated process environments, which may start the app again in one process.
     */
    @Override
    public void onTerminate() {
        // Each subscriber is unregistered, so a restart in the same process doesn't deliver every
        // event twice.
        BusProvider.getUIBusInstance().unregister(RadioScheduleProvider.getInstance());
        BusProvider.getUIBusInstance().unregister(mMediaContentProvider);
        BusProvider.getUIBusInstance().unregister(this);
        super.onTerminate();
    }

    /**
     * The key the app sends to its own APIs.
     */
    public static String getApiKey() {
        return API_KEY;
    }

    /**
     * This device's ANDROID_ID.
     */
    public static String getAndroidId() {
        // From Android 8.0 this value differs per app-signing key and user.
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
