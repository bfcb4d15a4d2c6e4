/*
 * Runs a key/value sync as queued work: it reads keys, a user-initiated flag and a server URL from
 * the intent, fetches changes for those keys in one request and stores the modified values.
 * Progress goes to the UI bus as a start event, a KeyValueUpdatedEvent for each changed key, then
 * one completion or error event for the whole key set. Per-key results also go to
 * KeyValueSyncTracker, which clears in-progress marks and records the last-update times that
 * decide the next automatic sync.
 */
package com.norvofen.common.sync;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.norvofen.common.JobIntentManager;
import com.norvofen.common.model.Pair;
import com.norvofen.common.sync.event.KeyValueSyncCompleteEvent;
import com.norvofen.common.sync.event.KeyValueSyncCompleteWithErrorEvent;
import com.norvofen.common.sync.event.KeyValueSyncStartEvent;
import com.norvofen.common.sync.event.KeyValueUpdatedEvent;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyValueUpdateService extends JobIntentService {
    public static final String KEY_VALUE_UPDATE = "KEY_VALUE_UPDATE";
    public static final String EVENT = "EVENT";
    public static final int KV_UPDATE_EXCEPTION_CODE = 100;

    public static final String UPDATE_STARTED = "UPDATE_STARTED";
    public static final String UPDATE_SUCESSFUL = "update_sucessful";
    public static final String UPDATE_FAILED = "UPDATE_FAILED";
    public static final String UPDATE_DATA_CHANGED = "UPDATE_DATA_CHANGED";
    public static final String UPDATE_ERROR_MSG = "UPDATE_ERROR_MSG";
    private static final int HTTPOK = 200;
    //Constants related to SYNC
    public static final String MODIFIED = "MODIFIED";
    public static final String USER_INITIATED = "USER_INITIATED";
    /**
     * Set from each intent before performSync and read by the completion events, so it holds the
     * flag of the work item being handled.
     */
    private boolean mIsUserInitiated = false;
    public static final String SERVER_URL = "server_url";

    public static void startServie(Context context, Intent intent) {
        JobIntentManager.startService(context, KeyValueUpdateService.class, intent);
    }

    private KeyValueResponse convert(String s) {
        Gson gson = new Gson();
        return gson.fromJson(s, KeyValueResponse.class);
    }

    /**
     * Appends key::stamp pairs joined by "::", using each key's stored lastUpdated or -1 when
     * there is none; key a with stamp 5 and key b with none give base + "/a::5::b::-1".
     */
    private String createUpdateURL(String key_value_base_url, String keys[]) {
        List<Pair<String, Long>> keyPairs = new KeyValueAdaptor(getApplicationContext()).getLastUpdated(keys);
        StringBuilder builder = new StringBuilder();
        for (Pair<String, Long> pair : keyPairs) {
            if (builder.length() > 0) {
                builder.append("::");
            }
            builder.append(pair.getFirst() + "::" + (pair.getSecond() == null ? "-1" : "" + pair.getSecond()));
        }
        return key_value_base_url + "/" + builder.toString();
    }

    private String createUpdateURL(String keys[]) {
        return createUpdateURL(AppConfig.getKeyValueFetchUrl(), keys);
    }

    private String getErrorMessage() {
        return "Error Downloading Data";
    }

    /**
     * Every key named in the response gets the current time as its last update, changed or not, so
     * an unchanged key also waits out its full frequency. Only changed keys are marked recently
     * updated and announced with their value.
     */
    private void onKeyUpdateCompleted(String key, String value, boolean wasUpdated) {
        KeyValueSyncTracker tracker = KeyValueSyncTracker.getInstance();
        tracker.removeKeyInSyncProgress(this, key, true);
        tracker.addKeyInRecentlyUpdated(key, wasUpdated);
        if (wasUpdated) {
            BusProvider.getUIBusInstance().post(new KeyValueUpdatedEvent(key, value));
        }

    }

    private void onKeysUpdateCompleted(Set<String> keys) {
        // Keys the response did not mention leave the in-progress map too, still due.
        KeyValueSyncTracker tracker = KeyValueSyncTracker.getInstance();
        for (String key : keys) {
            tracker.removeKeyInSyncProgress(this, key, false);
        }
        KeyValueSyncCompleteEvent completeEvent = new KeyValueSyncCompleteEvent(keys, mIsUserInitiated);
        BusProvider.getUIBusInstance().post(completeEvent);

    }

    private void onKeysUpdateCompletedWithError(Set<String> keys, int code, String errorMessage) {
        KeyValueSyncTracker tracker = KeyValueSyncTracker.getInstance();
        for (String key : keys) {
            tracker.removeKeyInSyncProgress(this, key, false);
        }
        KeyValueSyncCompleteWithErrorEvent completeEvent = new KeyValueSyncCompleteWithErrorEvent(keys, mIsUserInitiated, code, errorMessage);
        BusProvider.getUIBusInstance().post(completeEvent);
    }

    private void onKeysUpdateStarted(Set<String> keys, boolean isuserInitiated) {
        KeyValueSyncStartEvent startEvent = new KeyValueSyncStartEvent(keys, isuserInitiated);
        BusProvider.getUIBusInstance().post(startEvent);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        String[] keys = intent.getExtras().getStringArray("keys");
        mIsUserInitiated = intent.getExtras().getBoolean(USER_INITIATED);
        // Falls back to the configured fetch URL when the intent carries no server URL.
        String serverUrl = intent.getExtras().getString(SERVER_URL, AppConfig.getKeyValueFetchUrl());
        performSync(serverUrl, keys);
    }

    /**
     * A 200 response is parsed before the completion event, so the per-key stores and stamps come
     * first. Any other status posts an error with that code and a fixed message. Any exception,
     * including a parse failure partway through, posts an error with code 100 after the keys
     * already handled.
     */
    private void performSync(String serverUrl, String[] keys) {
        Set<String> keysSet = new HashSet<>(Arrays.asList(keys));
        try {
            onKeysUpdateStarted(keysSet, mIsUserInitiated);
            DownloadUtil.WebResult webResult = DownloadUtil.downloadUrl(createUpdateURL(serverUrl, keys));
            if (webResult.getStatusCode() == HTTPOK) {
                parseResponse(webResult.getContent());
                onKeysUpdateCompleted(keysSet);
            } else {
                onKeysUpdateCompletedWithError(keysSet, webResult.getStatusCode(), getErrorMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onKeysUpdateCompletedWithError(keysSet, KV_UPDATE_EXCEPTION_CODE, e.getMessage());
        }
    }

    private void parseResponse(String s) {
        KeyValueResponse keyValueResponse = convert(s);
        KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(getApplicationContext());
        for (KeyValue keyValues : keyValueResponse.getList()) {
            //Store only modified response only.
            if (MODIFIED.equals(keyValues.getStatus())) {
                // Stores the server's own lastUpdated, which createUpdateURL sends back on the
                // next request.
                keyValueAdaptor.put(keyValues.getKey(), keyValues.getValue(), keyValues.getLastUpdated());
                onKeyUpdateCompleted(keyValues.getKey(), keyValues.getValue(), true);
            } else {
                onKeyUpdateCompleted(keyValues.getKey(), null, false);
            }
        }
    }

}
