/*
 * Every overload ends in the four-argument form. That form marks each key as syncing in
 * KeyValueSyncTracker before it builds the intent and starts KeyValueUpdateService, so the keys
 * are marked in progress before the service runs.
 */
package com.norvofen.common.sync;

import android.content.Context;
import android.content.Intent;

/**
 * Asks KeyValueUpdateService to fetch keys from the key-value server, marking them in progress.
 */
public class KeyValueUtil {
    public static void requestKeyUpdate(Context context, String key, boolean userInitiated) {
        requestKeyUpdate(context, new String[]{key}, null, userInitiated);
    }

    public static void requestKeyUpdate(Context context, String key, String serverUrl, boolean userInitiated) {
        requestKeyUpdate(context, new String[]{key}, serverUrl, userInitiated);
    }

    public static void requestKeyUpdate(Context context, String[] keys, boolean userInitiated) {
        requestKeyUpdate(context, keys, null, userInitiated);
    }

    /**
     * A null serverUrl leaves the service on the default key-value server.
     */
    public static void requestKeyUpdate(Context context, String[] keys, String serverUrl, boolean userInitiated) {
        // With an empty array, no key is marked, but the service is still started with an empty
        // "keys" extra.
        for (String key : keys) {
            KeyValueSyncTracker.getInstance().addKeyInSyncProgress(key);
        }
        Intent intent = new Intent();
        intent.putExtra("keys", keys);
        intent.putExtra(KeyValueUpdateService.USER_INITIATED, userInitiated);
        // Without a serverUrl the SERVER_URL extra is left out entirely, rather than being stored
        // as null.
        if (serverUrl != null) {
            intent.putExtra(KeyValueUpdateService.SERVER_URL, serverUrl);
        }
        KeyValueUpdateService.startServie(context, intent);
    }
}
