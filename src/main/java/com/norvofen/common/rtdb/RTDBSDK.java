/*
 * Keeps one static Context, and getContext returns null until init has run.
 */
package com.norvofen.common.rtdb;

import android.content.Context;

public class RTDBSDK {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        sContext = context;

    }
}
