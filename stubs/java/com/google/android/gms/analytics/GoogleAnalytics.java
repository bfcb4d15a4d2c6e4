// Stand-in for Google Analytics v4, a service that is shut down: it hands out trackers that send
// nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    /**
     * Fresh each call; the real one is a singleton.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
