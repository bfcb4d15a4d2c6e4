/*
 * Runs as a background job that pulls server changes for a data path into the local store.
 * onHandleWork reads the keys array and the user-initiated flag from the intent. performSync then
 * builds a request URL from the first key and its last-updated time and downloads it. On status
 * 200 it parses the JSON into a Snapshot, which DataSnapshotResponseHandler applies. The started,
 * completed and error notifications bracket each run.
 */
package com.norvofen.common.rtdb;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.norvofen.common.JobIntentManager;
import com.norvofen.common.sync.DownloadUtil;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.LogUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RTDBSyncService extends JobIntentService {
    public static final String USER_INITIATED = "USER_INITIATED";
    public static final int KV_UPDATE_EXCEPTION_CODE = 100;
    private static final int HTTPOK = 200;
    String db_url = "https://rtdb-backend.example/_ah/api/data/v1/data";
    /**
     * Set from each intent just before performSync, so it reflects the job currently running.
     */
    private boolean mIsUserInitiated = false;

    private String createUpdateURL(String[] keys) {

        // Only the first key decides the URL; any further keys appear only in the notification
        // set.
        String key = keys[0];
        RTDBDataAccessHelper dataAccessHelper = new RTDBDataAccessHelper();
        long lastUpdated = dataAccessHelper.getLastUpdated(this, key);
        // A stored time of 0 means there was no earlier sync, so the full data set is requested.
        if (lastUpdated == 0) {
            return db_url + keys[0];
        } else {
            // Incremental fetch: with key "/users/u/chat" and lastUpdated 1500, the URL ends in
            // "/users/u/chat?modified=1500".
            return db_url + keys[0] + "?modified=" + lastUpdated;
        }


    }

    private String getErrorMessage() {
        return "Error Downloading Data";
    }

    private void onKeysUpdateCompleted(Set<String> keys) {

    }

    private void onKeysUpdateCompletedWithError(Set<String> keys,
                                                int httpStatusCode, String message) {
    }

    private void onKeysUpdateStarted(Set<String> keys, boolean isUserInitiated) {
    }

    private void parseResponse(String webResultContent) {
        Gson gson = new Gson();
        Snapshot snaphshot = gson.fromJson(webResultContent, Snapshot.class);
        DataSnapshotResponseHandler responseHandler = new DataSnapshotResponseHandler();
        responseHandler.handle(this, snaphshot);


    }

    private void performSync(final String[] keys) {
        Set<String> keyset = new HashSet<>(Arrays.asList(keys));

        try {
            //Notify that the update of these keys started.
            onKeysUpdateStarted(keyset, mIsUserInitiated);
            //create the update url
            String downloadUrl = AppConfig.url(createUpdateURL(keys));
            LogUtils.LOGD("RTDB", downloadUrl);
            //download the objects from the network into snapshot.
            DownloadUtil.WebResult webResult = DownloadUtil.downloadUrl(downloadUrl);
            LogUtils.LOGD("RTDB", downloadUrl + " - Sttus Code: " + webResult.getStatusCode());
            if (webResult.getStatusCode() == HTTPOK) {
                parseResponse(webResult.getContent());
                onKeysUpdateCompleted(keyset);
            } else {
                onKeysUpdateCompletedWithError(keyset, webResult.getStatusCode(), getErrorMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onKeysUpdateCompletedWithError(keyset, KV_UPDATE_EXCEPTION_CODE, e.getMessage());
        }

    }

    public static void startServie(Context context, Intent intent) {
        JobIntentManager.startService(context, RTDBSyncService.class, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The keys extra needs at least one entry, since createUpdateURL reads keys[0].
        String[] keys = intent.getExtras().getStringArray("keys");
        mIsUserInitiated = intent.getExtras().getBoolean(USER_INITIATED);
        performSync(keys);
    }
}
