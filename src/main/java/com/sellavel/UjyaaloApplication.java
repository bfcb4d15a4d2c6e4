package com.sellavel;

import android.provider.Settings;

import com.norvofen.common.HamroApplication;
import com.norvofen.common.util.BusProvider;
import com.sellavel.media.RadioScheduleProvider;

/**
 * The app's Application: the library's, with the radio schedule kept in step with its key, and
 * what the app's servers ask of the device.
 */
public class UjyaaloApplication extends HamroApplication {
    private static final String API_KEY = "YOUR_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        RadioScheduleProvider.getInstance().init();
    }

    /**
     * Runs only in emulated process environments, which may start the app again in one process.
     */
    @Override
    public void onTerminate() {
        BusProvider.getUIBusInstance().unregister(RadioScheduleProvider.getInstance());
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
    public static String getDeviceId_2() {
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
