/*
 * Wraps an activity for navigation. toExternalBrowser opens a URI through ACTION_VIEW only when
 * NetUtil reports the device online, and otherwise does nothing.
 */
package com.norvofen.common.util;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.norvofen.common.ui.activity.HPBaseActivity;

public class Navigator {

    private final HPBaseActivity activity;

    public Navigator(HPBaseActivity activity) {
        this.activity = activity;
    }

    protected boolean isOnline() {
        return NetUtil.isOnline(activity);
    }

    public void toExternalBrowser(Uri uri) {
        if (isOnline()) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(uri);
            ContextCompat.startActivity(activity, myIntent, null);
        }
    }

    public void toSettings() {

    }
}
