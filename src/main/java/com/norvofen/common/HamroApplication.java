/*
 * On creation, the application context is stored in a static field, the authority of
 * KeyValueContentProvider is read from the manifest and passed to that provider, and then
 * HamroUserManager and RTDBSDK are started in that order. getAppContext and getTypeFace depend on
 * the static context, so they work only after onCreate has run. Fonts are cached in a static map
 * keyed by name. The analytics tracker is built the first time it is requested and reused after
 * that.
 */
package com.norvofen.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norvofen.common.provider.KeyValueContentProvider;
import com.norvofen.common.rtdb.RTDBSDK;
import com.norvofen.common.user.HamroUserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Application base of the library: keeps the application context, the fonts and the analytics
 * tracker, and starts the library's stores.
 */
public class HamroApplication extends Application {
    private static final String TRACKING_ID = "UA-00000000-1";
    private static Context sAppContext;
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        try {
            // The authority is set before HamroUserManager.init and RTDBSDK.init run. If the
            // manifest does not declare the provider, the app stops at launch with
            // IllegalStateException.
            KeyValueContentProvider.setAuthority(getPackageManager().getProviderInfo(
                    new ComponentName(this, KeyValueContentProvider.class), 0).authority);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("The manifest declares no KeyValueContentProvider", e);
        }
        HamroUserManager.init(this);
        RTDBSDK.init(this);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The font assets/fonts/&lt;name&gt;.ttf, loaded once.
     */
    public static synchronized Typeface getTypeFace(String name) {
        Typeface typeface = sTypefaces.get(name);
        // Only the first request for a name loads from assets. Because the method is synchronized,
        // two threads cannot both load the same font and overwrite each other's cache entry.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(sAppContext.getAssets(), "fonts/" + name + ".ttf");
            sTypefaces.put(name, typeface);
        }
        return typeface;
    }

    public synchronized Tracker getDefaultTracker() {
        // One tracker per application instance, created on first use. The synchronized method
        // keeps concurrent first callers from building two trackers.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
